// Host stand-in: the IDE's platform flags (a local IDE, not a thin client).
package com.intellij.util

object PlatformUtils {
  fun isJetBrainsClient() = false
}
