package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.colorThemes

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebOutputApi
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.impl.EditorImpl

object JupyterThemeManager {
  /** Until [parent] is disposed, a colour scheme change reinstalls the editor's web output API, so the page gets the new colours. */
  fun installThemeManager(editor: Editor, parent: Disposable) {
    // The editor must be an EditorImpl, or the cast fails when the scheme changes.
    EditorColorsManager.getInstance().addEditorColorsListener({ JupyterWebOutputApi.reinstall(editor as EditorImpl) }, parent)
  }
}
