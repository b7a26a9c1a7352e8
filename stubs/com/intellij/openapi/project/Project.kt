// Host stand-in: the IDE's project and dumb-aware action.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction

class Project(val name: String)

abstract class DumbAwareAction : AnAction()
