/*
 * start builds a session and has the kernel client open a connection whose incoming messages go to
 * onMessage. sendMessage registers the callback under the outgoing message id, then sends; replies
 * find it through their parent id. Comm traffic bypasses the callbacks, and dispose cancels the
 * scope before disposing the connection and the kernel client.
 */
package com.intellij.jupyter.core.executor.kernel.session.impl

import com.intellij.jupyter.core.executor.kernel.client.JupyterKernelClient
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterKernelCommunicationClient
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterExecutionCallback
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessageId
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.WEB_SOCKET_KEY
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Disposer
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/** Messages go by msg_type to the callbacks of their parent request; comm messages to the editor's web page, or to a buffer. */
class JupyterNotebookSessionImpl private constructor(private val editor: Editor?, private val kernelClient: JupyterKernelClient) :
  JupyterNotebookSession {
  override val sessionId = UUID.randomUUID().toString()
  /**
   * SupervisorJob keeps one failing child from cancelling the others.
   */
  override val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  /**
   * Disposed callbacks are pruned only when a message for their request arrives.
   */
  private val callbacks = ConcurrentHashMap<JupyterMessageId, MutableList<JupyterExecutionCallback>>()
  private val frontEndBuffer = ConcurrentLinkedQueue<JupyterMessage>()
  /**
   * Set by start before the session is returned; since the constructor is private, no other code
   * can call sendMessage first.
   */
  private lateinit var connection: JupyterKernelCommunicationClient

  override fun sendMessage(message: JupyterMessage, callback: JupyterExecutionCallback) {
    // Registering before sending lets even an immediate reply find its callback.
    callbacks.computeIfAbsent(message.msgId, NewCallbackListFactory).add(callback)
    connection.sendMessage(message)
  }

  override fun purgeFrontEndMessageBuffer() = frontEndBuffer.clear()

  private fun onMessage(message: JupyterMessage) {
    val type = message.msgType
    // comm_info_reply is a reply to a request, so it falls through to the callbacks.
    if (type.startsWith("comm_") && type != "comm_info_reply") {
      // Without an editor or a web socket client on it, the message stays in frontEndBuffer.
      editor?.getUserData(WEB_SOCKET_KEY)?.sendMessageToSink(message) ?: frontEndBuffer.add(message)
      return
    }
    // The kernel client hears of every kernel info reply, even one that no callback waits for.
    if (type == "kernel_info_reply") kernelClient.notifyKernelInfoReply(message)
    // Messages without a parent id, or with no callback registered for it, are dropped here.
    val list = callbacks[message.parentId ?: return] ?: return
    for (callback in list) {
      // Disposed callbacks are removed and skipped.
      if (callback is Disposable && Disposer.isDisposed(callback)) {
        list.remove(callback)
        continue
      }
      // Message types not listed here are ignored; a busy status is ignored too.
      when (type) {
        "kernel_info_reply" -> callback.onKernelInfoReply(message)
        "complete_reply" -> callback.onCompleteReply(message)
        "execute_reply" -> callback.onExecuteReply(message)
        "interrupt_reply" -> callback.onInterruptReply(message)
        "comm_info_reply" -> callback.onCommInfoReply(message)
        "stream", "display_data", "execute_result", "error" -> callback.onOutput(message)
        "status" -> if (message.content["execution_state"]?.asText() == "idle") callback.onIdle(message)
      }
    }
  }

  override fun dispose() {
    // The scope is cancelled first, so no pooled send starts while the connection is closing.
    scope.cancel()
    Disposer.dispose(connection)
    Disposer.dispose(kernelClient)
  }

  companion object {
    /** A session on a new kernel of [kernelClient], or null when no kernel can be reached. */
    fun start(editor: Editor?, kernelClient: JupyterKernelClient): JupyterNotebookSessionImpl? {
      val session = JupyterNotebookSessionImpl(editor, kernelClient)
      // A closed WebSocket cancels the scope but does not dispose the session.
      session.connection = kernelClient.createWebSocketClientForKernel(session::onMessage) { _, _, _ -> session.scope.cancel() }
                           ?: return null.also { Disposer.dispose(kernelClient) }
      return session
    }
  }
}
