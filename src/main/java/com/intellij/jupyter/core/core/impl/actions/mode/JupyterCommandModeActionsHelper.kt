/*
 * Switches the Jupyter editor found in a data context to edit mode; when the context holds no such
 * editor, nothing happens.
 */
package com.intellij.jupyter.core.core.impl.actions.mode

import com.intellij.jupyter.core.jupyter.helper.jupyterEditor
import com.intellij.notebooks.ui.editor.actions.command.mode.NotebookEditorMode
import com.intellij.notebooks.ui.editor.actions.command.mode.setMode
import com.intellij.openapi.actionSystem.DataContext

object JupyterCommandModeActionsHelper {
  fun setEditMode(dataContext: DataContext) {
    dataContext.jupyterEditor?.setMode(NotebookEditorMode.EDIT)
  }
}
