package com.intellij.jupyter.core.console

import com.intellij.openapi.editor.Editor

/**
 * Any editor without a virtual file counts as a console view here.
 */
object JupyterConsoleUtil {
  /** A console view edits no file. */
  fun isJupyterConsoleView(editor: Editor): Boolean = editor.virtualFile == null
}
