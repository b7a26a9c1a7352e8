/*
 * Holds one JBCefBrowser for the page URL, which is disposed with the manager, and a concurrent
 * map of the web outputs shown in the editor, keyed by output id. The disposable handed out with
 * each output is also freed with the manager, and it removes that output's entry.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebOutputInfo
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Disposer
import com.intellij.ui.jcef.JBCefBrowser
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JComponent
import javax.swing.JPanel

class NotebookOffScreenManager(editor: EditorImpl, url: String) : Disposable.Default {
  class CellOutput(val info: JupyterWebOutputInfo.Output)

  val browser = JBCefBrowser(url).also { Disposer.register(this, it) }

  val cellOutputs = ConcurrentHashMap<String, CellOutput>()

  fun createCellOutput(output: JupyterWebOutputInfo.Output): Pair<JComponent, Disposable> {
    val component = JPanel()
    // A repeated id overwrites the entry, and disposing either handle then removes it.
    cellOutputs[output.id] = CellOutput(output)
    val disposable = Disposable { cellOutputs.remove(output.id) }
    Disposer.register(this, disposable)
    return component to disposable
  }
}
