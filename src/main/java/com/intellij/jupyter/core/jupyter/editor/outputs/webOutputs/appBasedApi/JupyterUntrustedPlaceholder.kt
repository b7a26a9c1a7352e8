/*
 * A label saying an output was held back because the notebook is not trusted; jsOnly picks the
 * wording.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi

import javax.swing.JComponent
import javax.swing.JLabel

class JupyterUntrustedPlaceholder(jsOnly: Boolean) {
  val component: JComponent =
    JLabel(if (jsOnly) "JavaScript output not run: the notebook is not trusted" else "This output may run scripts: the notebook is not trusted")
}
