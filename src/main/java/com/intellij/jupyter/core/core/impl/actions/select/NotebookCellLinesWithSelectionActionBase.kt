/*
 * Base for notebook actions that work on the cell selection. update applies the shared visibility
 * checks, and actionPerformed finds the editor, its cell lines and selection model, then hands
 * them to the subclass. If the editor or selection model is missing, nothing happens.
 */
package com.intellij.jupyter.core.core.impl.actions.select

import com.intellij.jupyter.core.core.impl.actions.JupyterActonUpdater
import com.intellij.jupyter.core.core.impl.actions.jupyterActionUpdater
import com.intellij.jupyter.core.jupyter.helper.inJupyterFile
import com.intellij.jupyter.core.jupyter.helper.jupyterEditor
import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.NotebookCellSelectionModel
import com.intellij.notebooks.visualization.cellSelectionModel
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.DumbAwareAction

abstract class NotebookCellLinesWithSelectionActionBase : DumbAwareAction(), JupyterEditorAction {
  /**
   * Lazy, so an overriding createActionUpdater runs on the first update and not during
   * construction.
   */
  private val actionUpdater by lazy { createActionUpdater() }

  /**
   * An override that derives from jupyterActionUpdater itself, instead of calling super, drops the
   * Jupyter-file check.
   */
  open fun createActionUpdater(): JupyterActonUpdater = jupyterActionUpdater.derive {
    addEnabledAndVisibleProvider { _, event -> event.inJupyterFile }
  }

  override fun update(e: AnActionEvent) = actionUpdater.update(this, e)

  override fun actionPerformed(e: AnActionEvent) {
    val editor = e.dataContext.jupyterEditor ?: return
    // The elvis return ends the action when the editor has no cell selection model.
    actionPerformed(e, editor, NotebookCellLines.get(editor), editor.cellSelectionModel ?: return)
  }

  abstract fun actionPerformed(event: AnActionEvent, editor: EditorImpl, cellLines: NotebookCellLines, cellSelection: NotebookCellSelectionModel)
}
