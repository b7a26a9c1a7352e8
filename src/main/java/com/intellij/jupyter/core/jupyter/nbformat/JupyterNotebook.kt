/*
 * Reads nbformat v4 JSON into an in-memory notebook with Jackson. read walks the cells array,
 * turns each code cell's outputs into typed outputs, and puts cells and outputs in copy-on-write
 * lists whose iterators see a snapshot while the list changes. Mime data and metadata keep their
 * raw JSON nodes and interpret them only on request, so unknown keys are kept. Markdown and raw
 * cells get null outputs; code cells get a list, possibly empty.
 */
package com.intellij.jupyter.core.jupyter.nbformat

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

internal val jsonMapper = ObjectMapper()

enum class MimeType(val mimeType: String) {
  APPLICATION_JAVASCRIPT("application/javascript"),
  TEXT_HTML("text/html"),
}

/** A JSON value that nbformat stores either as a string or as a list of lines. */
private fun JsonNode?.multiline(): String = if (this?.isArray == true) joinToString("") { it.asText() } else this?.asText().orEmpty()

class JupyterMetadata(private val node: JsonNode?) {
  // Only object values become nested metadata; a string or array under name gives null here,
  // though getJsonNode still returns it.
  fun getObject(name: String): JupyterMetadata? = node?.get(name)?.takeIf { it.isObject }?.let(::JupyterMetadata)
  fun getJsonNode(name: String): JsonNode? = node?.get(name)
}

class JupyterMimeData(private val node: ObjectNode) {
  /**
   * A mime value is one string or an array of pieces: {"text/plain": ["a\n", "b"]} gives ["a\n",
   * "b"], and getAsString joins that with no separator into "a\nb"; a missing key gives null.
   */
  fun getAsMultiline(mimeType: String): List<String>? = node.get(mimeType)?.let { value -> if (value.isArray) value.map { it.asText() } else listOf(value.asText()) }
  fun getAsString(mimeType: String): String? = getAsMultiline(mimeType)?.joinToString("")
  fun toV4Json(): JsonNode = node
}

sealed class JupyterOutput {
  /**
   * display_data and execute_result both become display outputs, so fields other than data, such
   * as execution_count, are not kept; a data value that is not a JSON object makes the cast throw.
   */
  companion object {
    /** The output of an nbformat v4 output object, or of an iopub message with this msg_type and content. */
    fun fromJson(type: String, node: JsonNode): JupyterOutput? = when (type) {
      "stream" -> JupyterStreamOutput(node["name"].asText(), node["text"].multiline())
      "display_data", "execute_result" -> JupyterDisplayDataOutput(JupyterMimeData(node["data"] as ObjectNode))
      "error" -> JupyterErrorOutput(node["ename"].asText(), node["evalue"].asText(), node["traceback"]?.map { it.asText() }.orEmpty())
      else -> null
    }
  }
}

class JupyterStreamOutput(val name: String, val text: String) : JupyterOutput()

class JupyterDisplayDataOutput(val data: JupyterMimeData) : JupyterOutput()

class JupyterErrorOutput(val ename: String, val evalue: String, val traceback: List<String>) : JupyterOutput()

class JupyterOutputs(val outputs: MutableList<JupyterOutput> = CopyOnWriteArrayList())

class JupyterCell(val id: String, val type: String, @Volatile var source: String, val outputs: JupyterOutputs?)

class JupyterNotebook(val cells: MutableList<JupyterCell>, val metadata: JupyterMetadata) {
  fun cellsCount(): Int = cells.size

  companion object {
    /** Reads an nbformat v4 notebook; a cell without an id gets a new one. */
    fun read(json: String): JupyterNotebook {
      val root = jsonMapper.readTree(json)
      // Jackson's get returns null for a missing key, so a root without "cells" throws a
      // NullPointerException here.
      val cells = root["cells"].map { cell ->
        val type = cell["cell_type"].asText()
        // Outputs whose output_type fromJson does not know are dropped by mapNotNull; a code cell
        // with no "outputs" key gets an empty list.
        val outputs = if (type == "code") JupyterOutputs(CopyOnWriteArrayList(cell["outputs"]?.mapNotNull { JupyterOutput.fromJson(it["output_type"].asText(), it) }.orEmpty())) else null
        // A cell without an id gets a random UUID, so its id differs each time the same file is
        // read.
        JupyterCell(cell["id"]?.asText() ?: UUID.randomUUID().toString(), type, cell["source"].multiline(), outputs)
      }
      // A missing "metadata" key gives a null node, and every getter of JupyterMetadata then
      // returns null.
      return JupyterNotebook(CopyOnWriteArrayList(cells), JupyterMetadata(root["metadata"]))
    }
  }
}
