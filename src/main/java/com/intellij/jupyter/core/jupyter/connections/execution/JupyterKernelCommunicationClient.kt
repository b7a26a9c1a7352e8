/*
 * A disposable outgoing channel to one kernel; replies come through the callback given when it was
 * created.
 */
package com.intellij.jupyter.core.jupyter.connections.execution

import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.openapi.Disposable

interface JupyterKernelCommunicationClient : Disposable {
  fun sendMessage(message: JupyterMessage)
}
