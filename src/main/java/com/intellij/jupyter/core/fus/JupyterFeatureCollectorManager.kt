/*
 * Each event writes one info log line through a single shared instance.
 */
package com.intellij.jupyter.core.fus

import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.editor.impl.EditorImpl

/** Builds the notebook usage events and logs them (no statistics service here). */
class JupyterFeatureCollectorManager {
  fun notebookEditorCreated(editor: EditorImpl) = log("editor.created", editor)

  fun notebookFullyLoaded(editor: EditorImpl) = log("editor.loaded", editor)

  fun collectUsageInfo(editor: EditorImpl, notebook: JupyterNotebook) = log("usage cells=${notebook.cellsCount()}", editor)

  /**
   * Produces lines such as "jupyter.editor.created file=a.ipynb"; an editor without a file logs
   * "file=null".
   */
  private fun log(event: String, editor: EditorImpl) = thisLogger().info("jupyter.$event file=${editor.virtualFile?.path?.fileName}")

  companion object {
    private val instance = JupyterFeatureCollectorManager()
    fun getInstance() = instance
  }
}
