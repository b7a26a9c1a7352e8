// Notebook framework replacement: notebook editor flags and appearance.
package com.intellij.notebooks.ui.visualization

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.util.Key
import java.awt.Color
import java.util.function.Supplier

class NotebookAppearance(val editorBackgroundColor: Supplier<Color>)

object NotebookUtil {
  private val CONSOLE_KEY = Key<Boolean>("JupyterConsoleEditor")

  fun setJupyterConsoleEditor(editor: Editor, value: Boolean) = editor.putUserData(CONSOLE_KEY, value)

  fun getNotebookAppearance(editor: Editor) =
    NotebookAppearance { EditorColorsManager.getInstance().globalScheme.defaultBackground }
}
