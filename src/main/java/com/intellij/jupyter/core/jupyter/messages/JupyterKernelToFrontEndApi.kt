/*
 * A sink for kernel messages bound for the front end.
 */
package com.intellij.jupyter.core.jupyter.messages

import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage

interface JupyterKernelToFrontEndApi {
  fun sendMessageToSink(message: JupyterMessage)
}
