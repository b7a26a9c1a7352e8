// Host stand-in: the IDE's application mode (a local IDE).
package com.intellij.idea

object AppMode {
  /**
   * Always false in this stub, unlike the IDE, where it reports whether it runs as a remote
   * development host.
   */
  fun isRemoteDevHost() = false
}
