/*
 * Base for toolbar actions that work on the error output of the selected Jupyter cell. update
 * shows the action only when such an output exists, and subclasses read it through getErrorOutput.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.error.fix

import com.intellij.jupyter.core.jupyter.helper.getSelectedJupyterCell
import com.intellij.jupyter.core.jupyter.nbformat.JupyterErrorOutput
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.project.DumbAwareAction

abstract class JupyterFixErrorBaseAction : DumbAwareAction() {

  init {
    with(templatePresentation) {
      putClientProperty(ActionUtil.SHOW_TEXT_IN_TOOLBAR, true)
      putClientProperty(ActionUtil.USE_SMALL_FONT_IN_TOOLBAR, true)
    }
  }

  /**
   * The action is hidden, not just greyed out, when no cell is selected or the cell has no error
   * output.
   */
  override fun update(e: AnActionEvent) {
    val errorOutput = getErrorOutput(e)
    e.presentation.isEnabledAndVisible = errorOutput != null
    super.update(e)
  }

  protected fun getErrorOutput(e: AnActionEvent): JupyterErrorOutput? {
    // Only the first error output of the cell counts. The result is null if no cell is selected,
    // it has no outputs, or none is a JupyterErrorOutput.
    return e.dataContext.getSelectedJupyterCell()?.outputs?.outputs?.firstOrNull { it is JupyterErrorOutput } as? JupyterErrorOutput
  }
}
