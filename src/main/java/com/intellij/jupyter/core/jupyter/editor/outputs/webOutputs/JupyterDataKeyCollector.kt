/*
 * Turns display-data outputs into web output descriptors while gathering JavaScript payloads
 * across a series of calls. Call createOutputInfo once per output: JavaScript data is appended to
 * js and yields null, and a final call with a null output returns everything gathered as one
 * JavaScript info. Each instance keeps state, so one collector should cover one series of outputs.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs

import com.intellij.jupyter.core.jupyter.helper.toJupyterCell
import com.intellij.jupyter.core.jupyter.nbformat.JupyterDisplayDataOutput
import com.intellij.jupyter.core.jupyter.nbformat.JupyterOutput
import com.intellij.jupyter.core.jupyter.nbformat.MimeType
import com.intellij.jupyter.core.jupyter.trust.JupyterNotebookTrustManager
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.NotebookIntervalPointerFactory
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl

class JupyterDataKeyCollector {
  private val js = ArrayList<String>()
  private var unsafeMarkerCreated = false

  fun createOutputInfo(outputAndIndex: Pair<JupyterOutput, Int>?, interval: NotebookCellLines.Interval, editor: Editor): JupyterWebOutputInfo? {
    val pointer = NotebookIntervalPointerFactory.get(editor).create(interval)
    val outputApi = JupyterWebOutputApi.get(editor)
    // A null output flushes the JavaScript collected so far
    if (outputAndIndex == null) {
      return if (js.isNotEmpty()) JupyterWebOutputInfo.JavaScript(js.toTypedArray(), outputApi.createOutputId()) else null
    }
    val (output, outputIndex) = outputAndIndex
    // Any output that is not display data yields no web output.
    if (output !is JupyterDisplayDataOutput) return null
    val data = output.data
    val javaScriptData = data.getAsMultiline(MimeType.APPLICATION_JAVASCRIPT.mimeType)
    return if (javaScriptData == null) {
      val notebookTrustManager = JupyterNotebookTrustManager.get(editor)
      // A missing trust manager counts as untrusted.
      val isTrusted = notebookTrustManager?.isOutputTrusted(pointer) ?: false
      val textHtml = data.getAsString(MimeType.TEXT_HTML.mimeType)
      // Only the first untrusted script-bearing HTML per collector is flagged: a second such
      // output finds unsafeMarkerCreated already true and gets false.
      val potentiallyUnsafe = textHtml != null && textHtml.contains("<script") && !isTrusted && !unsafeMarkerCreated
      if (potentiallyUnsafe) unsafeMarkerCreated = true
      val cell = pointer.toJupyterCell(editor as EditorImpl)
      // The output id joins the cell id and output index, so cell "abc" with output 2 gives
      // "abc_2".
      JupyterWebOutputInfo.Output(data.toV4Json().toString(), "${cell!!.id}_$outputIndex", pointer.get()!!.ordinal, outputIndex, potentiallyUnsafe, cell.id)
    }
    else {
      js.addAll(javaScriptData)
      null
    }
  }
}
