/*
 * Declares a disposable kernel client whose factory takes message and close callbacks and may
 * return null; notifyKernelInfoReply does nothing unless an implementation overrides it.
 */
package com.intellij.jupyter.core.executor.kernel.client

import com.intellij.jupyter.core.jupyter.connections.execution.JupyterKernelCommunicationClient
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.openapi.Disposable

interface JupyterKernelClient : Disposable {
  fun createWebSocketClientForKernel(
    onMessage: (JupyterMessage) -> Unit, onClose: (Int, String, Boolean) -> Unit
  ): JupyterKernelCommunicationClient?

  fun notifyKernelInfoReply(message: JupyterMessage) {
  }
}
