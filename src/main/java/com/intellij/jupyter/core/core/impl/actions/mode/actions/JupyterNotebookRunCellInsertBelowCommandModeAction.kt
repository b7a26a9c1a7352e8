/*
 * Runs the current cell and inserts a new cell below it, like its parent action, with the updater
 * narrowed so that it is offered only in command mode.
 */
package com.intellij.jupyter.core.core.impl.actions.mode.actions

import com.intellij.jupyter.core.core.impl.actions.JupyterActonUpdater
import com.intellij.jupyter.core.core.impl.actions.run.NotebookRunCellInsertBelowAction

class JupyterNotebookRunCellInsertBelowCommandModeAction : NotebookRunCellInsertBelowAction() {
  override fun createActionUpdater(): JupyterActonUpdater = super.createActionUpdater().derive { availableOnlyInCommandMode() }

  companion object {
    /**
     * This ID equals the simple class name.
     */
    const val ID: String = "JupyterNotebookRunCellInsertBelowCommandModeAction"
  }
}
