// Host stand-in: the IDE's container helpers.
package com.intellij.util.containers

import java.util.concurrent.CopyOnWriteArrayList

object ContainerUtil {
  fun <T> createLockFreeCopyOnWriteList(): MutableList<T> = CopyOnWriteArrayList()
}
