// Host stand-in: the IDE's write command (runs the block at once).
package com.intellij.openapi.command

import com.intellij.openapi.project.Project

object WriteCommandAction {
  fun writeCommandAction(project: Project) = Builder

  object Builder {
    fun withName(name: String?) = this
    fun <E : Throwable> run(action: () -> Unit) = action()
  }
}
