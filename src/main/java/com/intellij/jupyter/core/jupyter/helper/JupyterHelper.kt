/*
 * Finds the Jupyter notebook behind an editor or an action's data context. The notebook hangs off
 * the editor as user data under NOTEBOOK_FILE_KEY, so every lookup gives null until a
 * JupyterNotebookFile is put there. Editor intervals and selections are matched to notebook cells
 * purely by ordinal, so the document's cell order and the notebook's cell list must agree.
 */
package com.intellij.jupyter.core.jupyter.helper

import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.notebooks.jupyter.core.jupyter.JupyterFileType
import com.intellij.notebooks.ui.editor.actions.command.mode.NotebookEditorMode
import com.intellij.notebooks.ui.editor.actions.command.mode.currentMode
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.notebooks.visualization.cellSelectionModel
import com.intellij.notebooks.visualization.context.NotebookDataContext
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Key

class JupyterNotebookFile(val notebook: JupyterNotebook)

val NOTEBOOK_FILE_KEY = Key<JupyterNotebookFile>("JupyterNotebookFile")

/**
 * Only the extension is compared; an editor with no virtual file yields a null extension, which
 * never equals defaultExtension, so the result is false.
 */
fun isJupyter(editor: Editor): Boolean = editor.virtualFile?.extension == JupyterFileType.defaultExtension

fun Editor.getNotebookFileOrNull(): JupyterNotebookFile? = getUserData(NOTEBOOK_FILE_KEY)

fun Editor.getNotebookOrNull(): JupyterNotebook? = getNotebookFileOrNull()?.notebook

@get:JvmName("notebookOrNull")
val Editor.notebookOrNull: JupyterNotebook? get() = getNotebookOrNull()

/**
 * Null both when the context has no EditorImpl and when its file is not a notebook, so callers
 * need only one check.
 */
val DataContext.jupyterEditor: EditorImpl? get() = with(NotebookDataContext) { notebookEditor }?.takeIf { isJupyter(it) }

val AnActionEvent.inJupyterFile: Boolean get() = dataContext.jupyterEditor != null

val AnActionEvent.isCommandModeActionActive: Boolean get() = dataContext.jupyterEditor?.currentMode == NotebookEditorMode.COMMAND

/**
 * A pointer whose interval is gone, or an ordinal past the end of the notebook's cells, gives null
 * instead of throwing.
 */
fun NotebookIntervalPointer.toJupyterCell(editor: EditorImpl): JupyterCell? = get()?.let { editor.notebookOrNull?.cells?.getOrNull(it.ordinal) }

fun DataContext.getSelectedJupyterCell(): JupyterCell? {
  val editor = jupyterEditor ?: return null
  // Only the first selected cell counts, so a multi-cell selection reports just its first cell.
  return editor.cellSelectionModel?.selectedCells?.firstOrNull()?.let { editor.notebookOrNull?.cells?.getOrNull(it.ordinal) }
}
