/*
 * Turns a cell's error outputs into data keys that an error view can show and compare.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs

import com.intellij.jupyter.core.jupyter.helper.notebookOrNull
import com.intellij.jupyter.core.jupyter.nbformat.JupyterErrorOutput
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.outputs.NotebookOutputDataKey
import com.intellij.notebooks.visualization.outputs.NotebookOutputDataKeyExtractor
import com.intellij.openapi.editor.impl.EditorImpl

data class JupyterErrorOutputDataKey(val output: JupyterErrorOutput) : NotebookOutputDataKey {
  /**
   * For example "ZeroDivisionError: division by zero".
   */
  val collapsedText: String get() = "${output.ename}: ${output.evalue}"
}

class JupyterErrorOutputDataKeyExtractor : NotebookOutputDataKeyExtractor {
  /**
   * Null when the editor has no notebook, the ordinal is out of range or the cell has no outputs;
   * an empty list when no output is an error.
   */
  override fun extract(editor: EditorImpl, interval: NotebookCellLines.Interval): List<JupyterErrorOutputDataKey>? =
    editor.notebookOrNull?.cells?.getOrNull(interval.ordinal)?.outputs?.outputs?.filterIsInstance<JupyterErrorOutput>()?.map(::JupyterErrorOutputDataKey)
}
