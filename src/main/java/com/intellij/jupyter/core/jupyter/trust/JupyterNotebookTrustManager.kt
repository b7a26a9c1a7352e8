/*
 * Trust is kept per output object, and a cell or the whole notebook counts as trusted only when
 * every output it holds has been passed to trust. The output classes don't override equals, so the
 * set matches by identity and outputs re-read from the file start untrusted. Each editor holds its
 * manager in user data.
 */
package com.intellij.jupyter.core.jupyter.trust

import com.intellij.jupyter.core.jupyter.helper.notebookOrNull
import com.intellij.jupyter.core.jupyter.helper.toJupyterCell
import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell
import com.intellij.jupyter.core.jupyter.nbformat.JupyterOutput
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Key
import java.util.concurrent.ConcurrentHashMap

/** Outputs that a run produced here are trusted; outputs read from the file are not. */
class JupyterNotebookTrustManager private constructor(private val editor: EditorImpl) {
  private val trusted = ConcurrentHashMap.newKeySet<JupyterOutput>()

  fun trust(output: JupyterOutput) {
    trusted += output
  }

  /**
   * all() on an empty list is true, so a cell with no outputs, including a markdown cell with null
   * outputs, counts as trusted.
   */
  private fun JupyterCell.isTrusted() = outputs?.outputs.orEmpty().all { it in trusted }

  /**
   * A pointer that no longer maps to a notebook cell counts as untrusted.
   */
  fun isOutputTrusted(pointer: NotebookIntervalPointer): Boolean = pointer.toJupyterCell(editor)?.isTrusted() ?: false

  /**
   * With no notebook on the editor the list is empty, so the notebook counts as trusted.
   */
  val isNotebookTrusted: Boolean get() = editor.notebookOrNull?.cells.orEmpty().all { it.isTrusted() }

  companion object {
    private val KEY = Key<JupyterNotebookTrustManager>("JupyterNotebookTrustManager")
    /**
     * Installing again replaces the manager and drops all trust recorded so far.
     */
    fun install(editor: EditorImpl) = editor.putUserData(KEY, JupyterNotebookTrustManager(editor))
    fun get(editor: Editor): JupyterNotebookTrustManager? = editor.getUserData(KEY)
  }
}
