/*
 * Decides whether a notebook action is shown and enabled by running two lists of predicate
 * lambdas. A shared base updater is derived into per-action copies, each adding its own checks,
 * and the action's update call runs them every time the platform asks for the presentation.
 */
package com.intellij.jupyter.core.core.impl.actions

import com.intellij.jupyter.core.jupyter.helper.isCommandModeActionActive
import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.openapi.actionSystem.AnActionEvent

typealias JupyterActionProvider = (JupyterEditorAction, AnActionEvent) -> Boolean

/** Visible when every enabled-and-visible provider holds, enabled when every provider holds; [derive] copies the providers. */
class JupyterActonUpdater(
  private val enabledAndVisibleProviders: MutableList<JupyterActionProvider> = mutableListOf(),
  private val enabledProviders: MutableList<JupyterActionProvider> = mutableListOf(),
) {
  /**
   * The copy gets new lists, so providers added in configure reach only the copy and never the
   * updater it was derived from.
   */
  fun derive(configure: JupyterActonUpdater.() -> Unit): JupyterActonUpdater =
    JupyterActonUpdater(enabledAndVisibleProviders.toMutableList(), enabledProviders.toMutableList()).apply(configure)

  fun addEnabledAndVisibleProvider(provider: JupyterActionProvider) {
    enabledAndVisibleProviders += provider
  }

  fun addEnabledProvider(provider: JupyterActionProvider) {
    enabledProviders += provider
  }

  fun availableOnlyInCommandMode() = addEnabledAndVisibleProvider { _, event -> event.isCommandModeActionActive }

  fun update(action: JupyterEditorAction, event: AnActionEvent) {
    // An empty list makes all return true, so an updater without providers shows the action.
    val visible = enabledAndVisibleProviders.all { it(action, event) }
    event.presentation.isVisible = visible
    // Because of the short-circuit, enabled providers are not evaluated at all while the action is
    // hidden.
    event.presentation.isEnabled = visible && enabledProviders.all { it(action, event) }
  }
}

/**
 * Providers added directly to this shared instance would reach every updater derived from it
 * afterwards.
 */
val jupyterActionUpdater = JupyterActonUpdater()
