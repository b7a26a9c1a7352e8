// Host stand-in: the IDE's extension points, filled by the launcher from plugin.xml.
package com.intellij.openapi.extensions

import java.util.concurrent.ConcurrentHashMap

class ExtensionPointName<T : Any>(private val name: String) {
  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T> get() = registered[name].orEmpty() as List<T>

  companion object {
    val registered = ConcurrentHashMap<String, MutableList<Any>>()
  }
}
