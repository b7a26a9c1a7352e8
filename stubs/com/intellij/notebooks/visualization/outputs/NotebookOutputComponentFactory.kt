// Notebook framework replacement: output data keys, their extractors and the output component factories.
package com.intellij.notebooks.visualization.outputs

import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.impl.EditorImpl
import javax.swing.JComponent

interface NotebookOutputDataKey

interface NotebookOutputDataKeyExtractor {
  fun extract(editor: EditorImpl, interval: NotebookCellLines.Interval): List<NotebookOutputDataKey>?
}

interface NotebookOutputComponentFactory<C : JComponent, K : NotebookOutputDataKey> {
  enum class Match { NONE, COMPATIBLE, SAME }

  enum class WidthStretching { STRETCH_AND_SQUEEZE, NOTHING }

  class CreatedComponent<C : JComponent>(
    val component: C, val widthStretching: WidthStretching, val cellScope: Boolean, val verticalStretching: Boolean = false,
    val componentProperty: (() -> Any?)? = null, val parentDisposable: Disposable? = null,
  )

  val componentClass: Class<C>
  val outputDataKeyClass: Class<K>
  fun match(component: C, outputDataKey: K): Match
  fun updateComponent(editor: EditorImpl, component: C, outputDataKey: K)
  fun createComponent(editor: EditorImpl, outputDataKey: K): CreatedComponent<C>
}
