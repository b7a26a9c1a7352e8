// Host stand-in: the IDE's colour schemes; setting the global scheme tells the listeners.
package com.intellij.openapi.editor.colors

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.awt.Color
import java.util.concurrent.CopyOnWriteArrayList

class EditorColorsScheme(val defaultForeground: Color, val defaultBackground: Color)

fun interface EditorColorsListener {
  fun globalSchemeChange(scheme: EditorColorsScheme)
}

class EditorColorsManager {
  private val listeners = CopyOnWriteArrayList<EditorColorsListener>()

  var globalScheme = EditorColorsScheme(Color.BLACK, Color.WHITE)
    set(value) {
      field = value
      listeners.forEach { it.globalSchemeChange(value) }
    }

  val isDarkEditor: Boolean
    get() = globalScheme.defaultBackground.run { 299 * red + 587 * green + 114 * blue } < 128_000

  fun addEditorColorsListener(listener: EditorColorsListener, parent: Disposable) {
    listeners += listener
    Disposer.register(parent) { listeners -= listener }
  }

  companion object {
    private val instance = EditorColorsManager()
    fun getInstance() = instance
  }
}
