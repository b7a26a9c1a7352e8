/*
 * When an editor opens a notebook file, the service reads and parses it and keeps the notebook in
 * the editor's user data. It replaces the document text with one marker line per cell followed by
 * its source, then installs trust handling and the web output API. One shared instance serves
 * every editor.
 */
package com.intellij.jupyter.core.editor

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebOutputApi
import com.intellij.jupyter.core.jupyter.helper.JupyterNotebookFile
import com.intellij.jupyter.core.jupyter.helper.NOTEBOOK_FILE_KEY
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.jupyter.core.jupyter.trust.JupyterNotebookTrustManager
import com.intellij.openapi.editor.impl.EditorImpl
import java.nio.file.Files

class NotebookFileEditorService {
  /** Reads the notebook and shows each cell as a marker line and its source. */
  fun onNotebookFileEditorCreated(editor: EditorImpl) {
    // Editors without a file, such as consoles, are left alone.
    val file = editor.virtualFile ?: return
    val notebook = JupyterNotebook.read(Files.readString(file.path))
    editor.putUserData(NOTEBOOK_FILE_KEY, JupyterNotebookFile(notebook))
    // A code cell "x=1\n" followed by an empty markdown cell gives "#%%\nx=1\n#%% md". Any type
    // other than "code" gets the markdown marker.
    editor.document.text = notebook.cells.joinToString("\n") { cell ->
      (if (cell.type == "code") "#%%" else "#%% md") + (if (cell.source.isEmpty()) "" else "\n" + cell.source.removeSuffix("\n"))
    }
    JupyterNotebookTrustManager.install(editor)
    JupyterWebOutputApi.install(editor)
  }

  companion object {
    private val instance = NotebookFileEditorService()
    fun getInstance() = instance
  }
}
