// Host stand-in: the IDE's UI-thread helpers (runs the block at once).
package com.intellij.openapi.application

fun <T> invokeAndWaitIfNeeded(action: () -> T): T = action()
