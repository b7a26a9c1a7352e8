/*
 * Wraps the JSON of a protocol message with accessors, and provides builders for each request
 * type. Every build makes a new random msg_id, so replies are matched to requests through
 * parent_header.msg_id.
 */
package com.intellij.jupyter.core.jupyter.connections.execution.message

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.jupyter.nbformat.jsonMapper
import java.time.Instant
import java.util.UUID

data class JupyterMessageId(val id: String)

/** A message of the Jupyter messaging protocol 5.3 in the JSON form of the kernel's channels WebSocket. */
class JupyterMessage(val json: ObjectNode) {
  /**
   * A message without a header fails here.
   */
  val msgType: String get() = json["header"]["msg_type"].asText()
  val msgId: JupyterMessageId get() = JupyterMessageId(json["header"]["msg_id"].asText())
  /**
   * An empty parent_header, as in every built request, gives null.
   */
  val parentId: JupyterMessageId? get() = json["parent_header"]?.get("msg_id")?.asText()?.let(::JupyterMessageId)
  val content: JsonNode get() = json["content"]

  override fun toString() = json.toString()

  companion object {
    // JSON that is not an object, such as an array, fails the cast.
    fun parse(text: String) = JupyterMessage(jsonMapper.readTree(text) as ObjectNode)
  }
}

open class JupyterMessageBuilder(
  private val msgType: String,
  private val sessionId: String,
  private val content: Map<String, Any?> = emptyMap(),
  private val channel: String = "shell",
  private val metadata: Map<String, Any?> = emptyMap(),
) {
  /**
   * Each call makes a new id and timestamp, so building twice gives two distinct requests.
   */
  fun build() = JupyterMessage(jsonMapper.valueToTree(mapOf(
    "header" to mapOf("msg_id" to UUID.randomUUID().toString(), "msg_type" to msgType, "session" to sessionId, "username" to "",
                      "date" to Instant.now().toString(), "version" to "5.3"),
    "parent_header" to emptyMap<String, Any>(), "metadata" to metadata, "content" to content, "channel" to channel, "buffers" to emptyList<Any>())))
}

class JupyterKernelInfoMessageBuilder(sessionId: String) : JupyterMessageBuilder("kernel_info_request", sessionId)

/**
 * cursor_pos is the cursor's offset within code.
 */
class JupyterCompleteRequestMessageBuilder(code: String, cursorPos: Int, sessionId: String) :
  JupyterMessageBuilder("complete_request", sessionId, mapOf("code" to code, "cursor_pos" to cursorPos))

/** A silent request keeps no history; [cellId] goes into the metadata. */
class JupyterExecuteRequestMessageBuilder(code: String, sessionId: String, cellId: String?, silent: Boolean) : JupyterMessageBuilder(
  "execute_request", sessionId,
  mapOf("code" to code, "silent" to silent, "store_history" to !silent, "user_expressions" to emptyMap<String, Any>(), "allow_stdin" to false,
        "stop_on_error" to true),
  metadata = cellId?.let { mapOf("cellId" to it) }.orEmpty())

/**
 * Sent on the control channel so it is handled apart from queued shell requests.
 */
class JupyterInterruptRequestMessageBuilder(sessionId: String) : JupyterMessageBuilder("interrupt_request", sessionId, channel = "control")

class JupyterCommInfoMessageBuilder(sessionId: String) : JupyterMessageBuilder("comm_info_request", sessionId)

class JupyterKernelInfoReplyMessage(val message: JupyterMessage)

class JupyterCompleteReplyMessage(val message: JupyterMessage)
