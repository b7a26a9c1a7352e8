/*
 * Puts the notebook editor into Jupyter command mode. The derived updater shows and enables the
 * action only inside a Jupyter file while command mode is not already active. Performing the
 * action sets the mode on the editor found in the event's data context.
 */
package com.intellij.jupyter.core.core.impl.actions.mode.actions

import com.intellij.jupyter.core.core.impl.actions.jupyterActionUpdater
import com.intellij.jupyter.core.jupyter.helper.inJupyterFile
import com.intellij.jupyter.core.jupyter.helper.isCommandModeActionActive
import com.intellij.jupyter.core.jupyter.helper.jupyterEditor
import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.notebooks.ui.editor.actions.command.mode.NotebookEditorMode
import com.intellij.notebooks.ui.editor.actions.command.mode.setMode
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAwareAction

/**
 * Switches to Jupyter Command mode (turns off Edit mode).
 *
 * @see JupyterTurnEditModeOnAction
 */
internal class JupyterTurnCommandModeOnAction : DumbAwareAction(), JupyterEditorAction,
                                                ActionRemoteBehaviorSpecification.Frontend {
  /**
   * This condition is the exact negation of the one in JupyterTurnEditModeOnAction, so at most one
   * of the two passes it for any event.
   */
  private val actionUpdater = jupyterActionUpdater.derive {
    addEnabledAndVisibleProvider { _, event -> event.inJupyterFile && !event.isCommandModeActionActive }
  }

  /**
   * Updates run on a background thread, so the update providers cannot rely on being on the UI
   * thread.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(event: AnActionEvent) {
    actionUpdater.update(this, event)
  }

  override fun actionPerformed(e: AnActionEvent) {
    // If the data context holds no Jupyter editor, the action does nothing.
    e.dataContext.jupyterEditor?.setMode(NotebookEditorMode.COMMAND)
  }
}
