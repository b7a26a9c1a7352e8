/*
 * Switches the notebook from command mode to edit mode. The action is shown and enabled only in a
 * Jupyter file while command mode is active. The switch itself is delegated to
 * JupyterCommandModeActionsHelper.
 */
package com.intellij.jupyter.core.core.impl.actions.mode.actions

import com.intellij.jupyter.core.core.impl.actions.jupyterActionUpdater
import com.intellij.jupyter.core.core.impl.actions.mode.JupyterCommandModeActionsHelper
import com.intellij.jupyter.core.jupyter.helper.inJupyterFile
import com.intellij.jupyter.core.jupyter.helper.isCommandModeActionActive
import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAwareAction

/**
 * Switches to Jupyter Edit mode (turns off Command mode).
 *
 * @see JupyterTurnCommandModeOnAction
 */
internal class JupyterTurnEditModeOnAction : DumbAwareAction(), JupyterEditorAction,
                                             ActionRemoteBehaviorSpecification.Frontend {
  private val actionUpdater = jupyterActionUpdater.derive {
    // This condition is the opposite of the one in JupyterTurnCommandModeOnAction, so at most one
    // of the pair passes it.
    addEnabledAndVisibleProvider { _, event -> event.inJupyterFile && event.isCommandModeActionActive }
  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(event: AnActionEvent) {
    actionUpdater.update(this, event)
  }

  override fun actionPerformed(e: AnActionEvent) {
    // The helper receives the whole data context rather than an editor.
    JupyterCommandModeActionsHelper.setEditMode(e.dataContext)
  }
}
