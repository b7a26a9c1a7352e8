/*
 * Builds and refreshes the component that shows a Jupyter error output in the notebook editor.
 * createComponent makes an ErrorTextOutputComponent for the editor, fills it from the key, and
 * registers it with stretching options, the key's collapsedText as its property, and the component
 * itself as its disposable parent. updateComponent refills an existing component the same way.
 * match picks between the two non-new outcomes based on needsUpdating.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.error

import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterErrorOutputDataKey
import com.intellij.notebooks.visualization.outputs.NotebookOutputComponentFactory
import com.intellij.openapi.editor.impl.EditorImpl

class JupyterErrorOutputComponentFactory : NotebookOutputComponentFactory<ErrorTextOutputComponent, JupyterErrorOutputDataKey> {
  override val componentClass: Class<ErrorTextOutputComponent> = ErrorTextOutputComponent::class.java
  override val outputDataKeyClass: Class<JupyterErrorOutputDataKey> = JupyterErrorOutputDataKey::class.java

  override fun match(
    component: ErrorTextOutputComponent,
    outputDataKey: JupyterErrorOutputDataKey,
  ): NotebookOutputComponentFactory.Match {
    // No mismatch is ever returned here: any ErrorTextOutputComponent is at least COMPATIBLE with
    // an error key, and SAME only when needsUpdating reports false.
    return if (component.needsUpdating(outputDataKey)) {
      NotebookOutputComponentFactory.Match.COMPATIBLE
    }
    else {
      NotebookOutputComponentFactory.Match.SAME
    }
  }

  override fun updateComponent(
    editor: EditorImpl,
    component: ErrorTextOutputComponent,
    outputDataKey: JupyterErrorOutputDataKey,
  ) {
    component.setContent(outputDataKey)
  }

  override fun createComponent(editor: EditorImpl, outputDataKey: JupyterErrorOutputDataKey): NotebookOutputComponentFactory.CreatedComponent<ErrorTextOutputComponent> {
    val component = ErrorTextOutputComponent(editor)
    component.setContent(outputDataKey)
    // Passing the component as parentDisposable ties the registration's lifetime to the component
    // it registers.
    return NotebookOutputComponentFactory.CreatedComponent(
      component,
      NotebookOutputComponentFactory.WidthStretching.STRETCH_AND_SQUEEZE,
      cellScope = false,
      verticalStretching = true,
      componentProperty = outputDataKey::collapsedText,
      parentDisposable = component)
  }
}
