/*
 * A hook told about a newly created console editor; implementations register under the
 * com.intellij.jupyter.consoleEditorInitializer extension point and are listed through getEP.
 */
package com.intellij.jupyter.core.remote

import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.extensions.ExtensionPointName

interface JupyterConsoleEditorInitializer {
  fun editorCreated(editor: EditorImpl)

  companion object {
    private val EP = ExtensionPointName<JupyterConsoleEditorInitializer>("com.intellij.jupyter.consoleEditorInitializer")
    fun getEP() = EP
  }
}
