/*
 * Turns traffic for the web output page into JSON strings on an unbounded blocking queue, which
 * the page side drains in order. Kernel messages arrive through sendMessageToSink and go out with
 * type "kernel", and the factory builds a new client on each call.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.client

import com.fasterxml.jackson.databind.JsonNode
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.messages.JupyterKernelToFrontEndApi
import com.intellij.jupyter.core.jupyter.nbformat.jsonMapper
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import java.util.concurrent.LinkedBlockingQueue

/** The socket to the web output page: what is sent waits in [outgoing] until the page takes it. */
class JupyterWebViewClient : JupyterKernelToFrontEndApi, Disposable.Default {
  @Volatile var widgetState: JsonNode? = null

  val outgoing = LinkedBlockingQueue<String>()

  fun send(type: String, payload: Any) {
    // mapOf keeps insertion order, so send("kernel", x) yields {"type":"kernel","payload":x}.
    outgoing += jsonMapper.writeValueAsString(mapOf("type" to type, "payload" to payload))
  }

  override fun sendMessageToSink(message: JupyterMessage) = send("kernel", message.json)
}

object JupyterWebViewClientFactory {
  fun createClient(editor: Editor): JupyterWebViewClient? = JupyterWebViewClient()
}
