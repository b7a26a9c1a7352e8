// Notebook framework replacement: the notebook editor of an action's data context.
package com.intellij.notebooks.visualization.context

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.impl.EditorImpl

object NotebookDataContext {
  val DataContext.notebookEditor: EditorImpl? get() = editor as? EditorImpl
}
