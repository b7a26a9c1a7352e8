/*
 * Holds the page's outputs in display order and its scripts by id. Every change sends the full
 * state to the page, and cellsChanged resends it unchanged.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.client.JupyterWebViewClient
import com.intellij.notebooks.visualization.ui.NotebookCellsChangedListener
import com.intellij.openapi.Disposable
import com.intellij.jupyter.core.jupyter.nbformat.jsonMapper

/** The page's outputs in their order and its scripts; each change sends them all to the page through the socket. */
class JupyterPreviewOutputsBuffer(private val socket: JupyterWebViewClient) : NotebookCellsChangedListener, Disposable.Default {
  private class Entry(val id: String, val output: String, val trusted: Boolean)

  private val outputs = mutableListOf<Entry>()
  private val scripts = LinkedHashMap<String, Array<String>>()

  @Synchronized fun addOutput(id: String, output: String, index: Int, trusted: Boolean) {
    /**
     * An existing entry with the same id is removed first, so the index counts the list without
     * it.
     */
    outputs.removeIf { it.id == id }
    /**
     * With 3 outputs, index 10 appends at 3 and index -1 inserts at 0.
     */
    outputs.add(index.coerceIn(0, outputs.size), Entry(id, output, trusted))
    send()
  }

  @Synchronized fun removeOutput(id: String) {
    if (outputs.removeIf { it.id == id }) send()
  }

  @Synchronized fun addJs(id: String, js: Array<String>) {
    // A replaced script keeps its first position in iteration order.
    scripts[id] = js
    send()
  }

  @Synchronized fun removeJs(id: String) {
    if (scripts.remove(id) != null) send()
  }

  override fun cellsChanged(ordinals: List<Int>) = send()

  /**
   * Output strings are parsed as JSON on every send; script parts are joined without separators.
   */
  @Synchronized private fun send() = socket.send("outputs", mapOf(
    "outputs" to outputs.map { mapOf("id" to it.id, "data" to jsonMapper.readTree(it.output), "trusted" to it.trusted) },
    "scripts" to scripts.map { (id, js) -> mapOf("id" to id, "code" to js.joinToString("")) }))
}
