/*
 * Creates a python3 kernel through the server's REST API, then talks to it over the kernel's
 * channels WebSocket. createWebSocketClientForKernel stores the kernel id, and dispose later
 * deletes that kernel. The returned client only sends; incoming frames go to the onMessage and
 * onClose lambdas.
 */
package com.intellij.jupyter.core.executor.kernel.client

import com.intellij.jupyter.core.editor.settings.JupyterSettings
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterKernelCommunicationClient
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.nbformat.jsonMapper
import com.intellij.openapi.diagnostic.thisLogger
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.net.http.WebSocket
import java.util.concurrent.CompletionStage

/** Starts a python3 kernel through the REST API of the Jupyter server at [serverUrl] and speaks the kernel's channels WebSocket. */
class JupyterServerKernelClient(private val serverUrl: String = JupyterSettings.getInstance().serverUrl) : JupyterKernelClient {
  private val http = HttpClient.newHttpClient()
  /**
   * Volatile, so a dispose call on another thread sees the id set by kernel creation.
   */
  @Volatile private var kernelId: String? = null

  private fun request(method: String, path: String, body: String = ""): String =
    http.send(HttpRequest.newBuilder(URI(serverUrl.trimEnd('/') + path)).method(method, HttpRequest.BodyPublishers.ofString(body))
                .header("Content-Type", "application/json").build(), HttpResponse.BodyHandlers.ofString()).body()

  override fun createWebSocketClientForKernel(onMessage: (JupyterMessage) -> Unit, onClose: (Int, String, Boolean) -> Unit): JupyterKernelCommunicationClient? {
    // An IOException or a response without an id is logged as a warning and yields null.
    val id = try {
      jsonMapper.readTree(request("POST", "/api/kernels", """{"name":"python3"}"""))["id"]?.asText()
    }
    catch (e: IOException) {
      null
    } ?: return null.also { thisLogger().warn("No kernel from the Jupyter server at $serverUrl") }
    kernelId = id
    val listener = object : WebSocket.Listener {
      // A message may come in several frames; text accumulates until the last one, then is parsed
      // and the buffer is reset.
      private val text = StringBuilder()

      override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
        text.append(data)
        if (last) onMessage(JupyterMessage.parse(text.toString())).also { text.setLength(0) }
        // Asks for the next frame; without this request the listener would receive no further
        // messages.
        webSocket.request(1)
        return null
      }

      // Passes the close on with the third argument always true.
      override fun onClose(webSocket: WebSocket, statusCode: Int, reason: String): CompletionStage<*>? = null.also { onClose(statusCode, reason, true) }
    }
    val url = serverUrl.trimEnd('/').replaceFirst("http", "ws") + "/api/kernels/$id/channels"
    // Blocks until the handshake finishes; a failed handshake throws from join.
    val webSocket = http.newWebSocketBuilder().buildAsync(URI(url), listener).join()
    return object : JupyterKernelCommunicationClient {
      // The lock and the join keep one text send at a time, since the WebSocket rejects a new send
      // while one is still pending.
      override fun sendMessage(message: JupyterMessage) = synchronized(this) { webSocket.sendText(message.toString(), true).join(); Unit }
      override fun dispose() {
        webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "")
      }
    }
  }

  override fun dispose() {
    // Deletion errors are ignored; without a kernel id nothing is sent.
    kernelId?.let { runCatching { request("DELETE", "/api/kernels/$it") } }
  }
}
