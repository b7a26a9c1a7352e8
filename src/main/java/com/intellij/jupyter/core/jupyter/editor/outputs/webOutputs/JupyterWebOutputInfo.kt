/*
 * Describes what a web view shows: a rendered output tied to a cell and output position, or a list
 * of script parts whose cell index defaults to 0.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs

import javax.swing.JComponent

sealed class JupyterWebOutputInfo(val id: String, val cellIndex: Int) {
  class Output(val output: String, id: String, cellIndex: Int, val outputIndex: Int, val unsafeContentMarker: Boolean, val cellId: String) :
    JupyterWebOutputInfo(id, cellIndex)

  class JavaScript(val output: Array<String>, id: String, cellIndex: Int = 0) : JupyterWebOutputInfo(id, cellIndex)
}

class EmptyComponent : JComponent()
