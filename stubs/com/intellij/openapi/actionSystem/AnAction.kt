// Host stand-in: the IDE's action system.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key

enum class ActionUpdateThread { BGT, EDT }

class DataContext(val editor: Editor?, val project: Project? = editor?.project)

class Presentation {
  var text: String? = null
  var isEnabled = true
  var isVisible = true
  var isEnabledAndVisible: Boolean
    get() = isEnabled && isVisible
    set(value) { isEnabled = value; isVisible = value }

  /**
   * Keeps nothing here, unlike the platform Presentation, which stores the value for
   * getClientProperty.
   */
  fun <T> putClientProperty(key: Key<T>, value: T?) {}
}

class AnActionEvent(val dataContext: DataContext, val presentation: Presentation = Presentation()) {
  val project: Project? get() = dataContext.project
}

abstract class AnAction {
  val templatePresentation = Presentation()
  val templateText: String? get() = templatePresentation.text
  open fun update(e: AnActionEvent) {}
  abstract fun actionPerformed(e: AnActionEvent)
  open fun getActionUpdateThread() = ActionUpdateThread.BGT
}
