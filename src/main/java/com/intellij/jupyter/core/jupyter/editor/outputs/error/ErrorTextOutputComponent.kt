/*
 * A read-only text area showing a traceback, refreshed only when a different key arrives.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.error

import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterErrorOutputDataKey
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.impl.EditorImpl
import javax.swing.JTextArea

/** The traceback of an error output, without its terminal colours. */
class ErrorTextOutputComponent(editor: EditorImpl) : JTextArea(), Disposable.Default {
  private var shown: JupyterErrorOutputDataKey? = null

  init {
    isEditable = false
  }

  /**
   * Uses the key's data class equality, so an equal key causes no redraw.
   */
  fun needsUpdating(outputDataKey: JupyterErrorOutputDataKey): Boolean = shown != outputDataKey

  fun setContent(outputDataKey: JupyterErrorOutputDataKey) {
    shown = outputDataKey
    text = outputDataKey.output.traceback.joinToString("\n").replace(Regex("\u001B\\[[;\\d]*m"), "")
  }
}
