/*
 * Hosts notebook outputs in an off-screen web page that exchanges kernel messages with the IDE
 * over a local web socket. createOffscreenManager builds that page's URL through createUrl, which
 * creates the web view client, registers it with the socket handler, stores the client, its URL
 * and an outputs buffer in editor user data, and asks the kernel for its open comms.
 * createOffscreenComponentImpl then adds each output or script to that buffer and returns a Swing
 * component whose disposal removes the entry again. disposeApi clears the three user-data entries,
 * which createUrl requires to be absent.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi

import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterExecutionCallback
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterCommInfoMessageBuilder
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.editor.outputs.util.removeAndDisposeUserData
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.EmptyComponent
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebOutputApi
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebOutputInfo
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.colorThemes.JupyterThemeManager
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.webHandlers.JupyterCefWebSocketHandler
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.client.JupyterWebViewClient
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.client.JupyterWebViewClientFactory
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen.NotebookOffScreenManager
import com.intellij.jupyter.core.jupyter.helper.getNotebookOrNull
import com.intellij.jupyter.core.jupyter.messages.JupyterKernelToFrontEndApi
import com.intellij.jupyter.core.jupyter.trust.JupyterNotebookTrustManager
import com.intellij.notebooks.jupyter.core.jupyter.preview.JupyterCefHttpHandlerBase
import com.intellij.notebooks.jupyter.core.jupyter.preview.addParameter
import com.intellij.notebooks.ui.visualization.NotebookUtil
import com.intellij.notebooks.visualization.NotebookIntervalPointerFactory
import com.intellij.notebooks.visualization.ui.getUpdateManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.ui.ColorUtil
import com.intellij.ui.JBColor
import com.intellij.ui.NewUiValue
import com.intellij.ui.jcef.JBCefApp

import java.awt.BorderLayout
import java.util.UUID

import javax.swing.JComponent
import javax.swing.JPanel

/**
 * The theme manager is installed on construction, before any page URL exists.
 */
class JupyterAppBasedApi(editor: Editor) : JupyterWebOutputApi(editor) {
  init {
    JupyterThemeManager.installThemeManager(editor, this)
  }

  private fun createUrl(): String {
    // A second call without disposeApi in between would register another client over the first, so
    // the keys must still be empty.
    assert(editor.getUserData(WS_URL_KEY) == null && editor.getUserData(WEB_SOCKET_KEY) == null) { "Raster already created" }

    val socket = JupyterWebViewClientFactory.createClient(editor)
    checkNotNull(socket) {"Failed to create web socket client"}

    // Registering under this API ties the client's lifetime to the API's.
    Disposer.register(this, socket)
    editor.putUserData(WEB_SOCKET_KEY, socket)

    val wsUrl = JupyterCefWebSocketHandler.registerListener(socket).toString()
    editor.putUserData(WS_URL_KEY, wsUrl)

    // Without a trust manager the page starts untrusted.
    val trusted = JupyterNotebookTrustManager.get(editor)?.isNotebookTrusted ?: false

    // Making the buffer the update manager's changed listener lets cell changes reach the buffer
    // created for this client.
    editor.putUserData(OUTPUT_BUFFER_KEY, JupyterPreviewOutputsBuffer(socket).also {
      getUpdateManager(editor).changedListener = it
    })
    val jsHex = ColorUtil.toHtmlColor(NotebookUtil.getNotebookAppearance(editor).editorBackgroundColor.get())

    // For example, a dark theme with the new UI off adds dark=true and newUI=false next to the
    // socket URL and background colour.
    val url = JupyterCefHttpHandlerBase.getIndexUrl().addParameter("url", wsUrl)
      .addParameter("background", jsHex)
      .addParameter("dark", !JBColor.isBright())
      .addParameter("newUI", NewUiValue.isEnabled())
      .addParameter("trusted", trusted)
      .toString()

    // invokeAndWaitIfNeeded runs the removal on the event dispatch thread and blocks until it
    // finishes.
    Disposer.register(this) {
      invokeAndWaitIfNeeded {
        JupyterCefWebSocketHandler.removeListener(socket)
      }
    }

    // Restore widget state saved in the notebook metadata
    val notebook = editor.getNotebookOrNull()
    // Only a widget-state entry stored under the widgets metadata object is restored; otherwise
    // the client keeps its default.
    val widgetState = notebook?.metadata?.getObject("widgets")?.getJsonNode("application/vnd.jupyter.widget-state+json")
    if (widgetState != null) {
      socket.widgetState = widgetState
    }

    // Skipped without a kernel session, as is the purge below.
    requestCurrentComms(editor, socket)

    getKernelSession(editor)?.purgeFrontEndMessageBuffer()

    return url
  }

  override fun getFrontEndApi(): JupyterKernelToFrontEndApi? = editor.getUserData(WEB_SOCKET_KEY)

  override fun createOffscreenManager(): NotebookOffScreenManager? {
    // Without JCEF support there is no page, so no URL or client is created.
    if (!JBCefApp.isSupported()) return null
    return NotebookOffScreenManager(editor as EditorImpl, createUrl())
  }

  override fun createOutputId(): String = UUID.randomUUID().toString()

  override fun createOffscreenComponentImpl(output: JupyterWebOutputInfo): Pair<JComponent, Disposable>? {
    val outputBuffer = editor.getUserData(OUTPUT_BUFFER_KEY) ?: return null
    // Throws if no cell exists at the output's cell index.
    val pointer = NotebookIntervalPointerFactory.get(editor).getForOrdinalIfExists(output.cellIndex)!!

    val isTrusted = JupyterNotebookTrustManager.get(editor)?.isOutputTrusted(pointer) ?: false
    return when (output) {
      is JupyterWebOutputInfo.Output -> {
        val offScreenMgr = getOffScreenManager() ?: return null
        // Position among all outputs: outputs of preceding cells plus the index within this cell
        val curIndex = offScreenMgr.cellOutputs.values.count { it.info.cellIndex < output.cellIndex } + output.outputIndex
        outputBuffer.addOutput(output.id, output.output, curIndex, isTrusted)
        var res = offScreenMgr.createCellOutput(output)
        // The placeholder sits above the output, which is still shown below it.
        if (output.unsafeContentMarker && !isTrusted) {
          res = JPanel(BorderLayout()
          ).apply {
            add(createUntrustedPlaceholder(false), BorderLayout.NORTH)
            add(res.first, BorderLayout.SOUTH)
          } to res.second
        }
        val disposable = res.second
        val removalDisposable = Disposable { outputBuffer.removeOutput(output.id) }
        res.first.putClientProperty(OUTPUT_DISPOSABLE_KEY, disposable)
        res.first.putClientProperty(OUTPUT_REMOVAL_DISPOSABLE_KEY, removalDisposable)
        // Disposing the output's disposable also removes its entry from the buffer.
        Disposer.register(disposable, removalDisposable)
        res
      }
      is JupyterWebOutputInfo.JavaScript -> {
        // Scripts get no component from the off-screen manager, so a fresh disposable stands for
        // their lifetime.
        val disposable: Disposable = Disposer.newDisposable()
        outputBuffer.addJs(output.id, output.output)
        // A trusted script shows nothing in the editor; an untrusted one shows the script-only
        // placeholder.
        val res = (if (!isTrusted) createUntrustedPlaceholder(true) else EmptyComponent()) to disposable
        val removalDisposable = Disposable { outputBuffer.removeJs(output.id) }
        res.first.putClientProperty(OUTPUT_DISPOSABLE_KEY, disposable)
        res.first.putClientProperty(OUTPUT_REMOVAL_DISPOSABLE_KEY, removalDisposable)
        Disposer.register(disposable, removalDisposable)
        res
      }
    }
  }

  override fun disposeApi(editor: Editor) {
    super.disposeApi(editor)
    // Clearing these keys lets a later createUrl pass its assertion.
    listOf(WS_URL_KEY, WEB_SOCKET_KEY, OUTPUT_BUFFER_KEY).forEach {
      editor.removeAndDisposeUserData(it)
    }
  }
}

internal val WS_URL_KEY = Key<String>("wsUrl")

val WEB_SOCKET_KEY = Key<JupyterWebViewClient>("webSocket")

val OUTPUT_BUFFER_KEY = Key<JupyterPreviewOutputsBuffer>("outputs")

val OUTPUT_DISPOSABLE_KEY = Key<Disposable>("outputDisposable")

val OUTPUT_REMOVAL_DISPOSABLE_KEY = Key<Disposable>("outputRemovalDisposable")

internal fun createUntrustedPlaceholder(jsOnly: Boolean): JComponent {
  return JupyterUntrustedPlaceholder(jsOnly).component
}

internal fun requestCurrentComms(editor: Editor, socket: JupyterWebViewClient) {
  val session = getKernelSession(editor) ?: return
  // The comm info reply is forwarded to the web view client as is, so the page learns of comms
  // opened before it existed.
  session.sendMessageOnPooledThread(JupyterCommInfoMessageBuilder(session.sessionId).build(), object : JupyterExecutionCallback {
    override fun onCommInfoReply(message: JupyterMessage) {
      socket.sendMessageToSink(message)
    }
  })
}
