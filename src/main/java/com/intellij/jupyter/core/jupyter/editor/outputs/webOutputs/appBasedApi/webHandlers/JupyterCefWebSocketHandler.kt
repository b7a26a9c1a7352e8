/*
 * Registers web view clients under random paths and returns the matching ws URI. Removal goes by
 * client and drops one mapping of that client, so a client registered twice keeps one path.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.webHandlers

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.client.JupyterWebViewClient
import java.net.URI
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object JupyterCefWebSocketHandler {
  private val listeners = ConcurrentHashMap<String, JupyterWebViewClient>()

  fun registerListener(client: JupyterWebViewClient): URI {
    val path = UUID.randomUUID().toString()
    listeners[path] = client
    return URI("ws://localhost/jupyter/ws/$path")
  }

  fun removeListener(client: JupyterWebViewClient) {
    listeners.values.remove(client)
  }
}
