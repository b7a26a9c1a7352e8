@file:JvmName("JupyterAppBasedApiKt")

package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi

import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterExecutionCallback
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterCommInfoMessageBuilder
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.client.JupyterWebViewClient
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key

import javax.swing.JComponent

internal val WS_URL_KEY = Key<String>("wsUrl")

val WEB_SOCKET_KEY = Key<JupyterWebViewClient>("webSocket")

val OUTPUT_BUFFER_KEY = Key<JupyterPreviewOutputsBuffer>("outputs")

/**
 * Set as a client property on each output component; disposing it releases the output.
 */
val OUTPUT_DISPOSABLE_KEY = Key<Disposable>("outputDisposable")

/**
 * Child of the output disposable; it removes the output or script from the preview buffer.
 */
val OUTPUT_REMOVAL_DISPOSABLE_KEY = Key<Disposable>("outputRemovalDisposable")

internal fun createUntrustedPlaceholder(jsOnly: Boolean): JComponent {
  return JupyterUntrustedPlaceholder(jsOnly).component
}

/**
 * Asks the kernel for its open comms. Without a kernel session nothing is sent, and the reply is
 * only passed on to the socket.
 */
internal fun requestCurrentComms(editor: Editor, socket: JupyterWebViewClient) {
  val session = getKernelSession(editor) ?: return
  val sessionId = session.sessionId
  session.sendMessageOnPooledThread(JupyterCommInfoMessageBuilder(sessionId).build(), object : JupyterExecutionCallback {
    override fun onCommInfoReply(message: JupyterMessage) {
      socket.sendMessageToSink(message)
    }
  })
}
