/*
 * Keeps one web output API per editor in its user data. install always creates the app-based
 * implementation and ties its disposal to the editor. reinstall disposes the current API and its
 * offscreen manager, then installs a fresh one. createComponent creates the shared offscreen
 * manager on first use, attaches the CEF request, display, download and dialog handlers to its
 * browser, and then asks the subclass for a component. get fails if install has not run for that
 * editor.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs

import com.intellij.jupyter.core.jupyter.editor.outputs.util.removeAndDisposeUserData
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.JupyterAppBasedApi
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.jcef.JupyterCefDisplayHandler
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.jcef.JupyterCefDownloadHandler
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.jcef.JupyterCefJSDialogHandler
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.jcef.JupyterCefRequestHandler
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen.NotebookOffScreenManager
import com.intellij.jupyter.core.jupyter.helper.getNotebookFileOrNull
import com.intellij.jupyter.core.jupyter.messages.JupyterKernelToFrontEndApi
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolderEx
import javax.swing.JComponent

abstract class JupyterWebOutputApi(protected val editor: Editor) : Disposable.Default {

  companion object {
    /**
     * The offscreen manager lives on the editor rather than in the API, so disposeApi can remove
     * it from there.
     */
    val OFFSCREEN_MANAGER_KEY: Key<NotebookOffScreenManager> = Key("NotebookOffscreenManager")
    private val JUPYTER_WEB_OUTPUT_API_KEY: Key<JupyterWebOutputApi> = Key("JupyterWebOutputApi")

    fun reinstall(editor: EditorImpl) {
      // If no API is installed, nothing happens and no new API is installed.
      val oldApi = editor.getUserData(JUPYTER_WEB_OUTPUT_API_KEY) ?: return
      // The manager is removed and disposed first; then the API itself is disposed, and install
      // stores the new API under the same key.
      oldApi.disposeApi(editor)
      Disposer.dispose(oldApi)
      install(editor)
    }

    fun install(editor: EditorImpl) {
      val api = JupyterAppBasedApi(editor)
      Disposer.register(editor.disposable, api)
      editor.putUserData(JUPYTER_WEB_OUTPUT_API_KEY, api)
    }

    fun get(editor: Editor): JupyterWebOutputApi {
      // Throws if install was never called for this editor.
      return editor.getUserData(JUPYTER_WEB_OUTPUT_API_KEY)!!
    }
  }

  fun getOffScreenManager(): NotebookOffScreenManager? = editor.getUserData(OFFSCREEN_MANAGER_KEY)

  abstract fun getFrontEndApi(): JupyterKernelToFrontEndApi?

  abstract fun createOutputId(): String

  fun createComponent(output: JupyterWebOutputInfo): Pair<JComponent, Disposable?> {
    initOffscreenManager()
    // If the subclass returns null, an empty component with no disposable is used.
    return createOffscreenComponentImpl(output) ?: (EmptyComponent() to null)
  }

  protected abstract fun createOffscreenManager(): NotebookOffScreenManager?

  protected abstract fun createOffscreenComponentImpl(output: JupyterWebOutputInfo): Pair<JComponent, Disposable?>?

  protected open fun disposeApi(editor: Editor) {
    // Removing the manager lets the next initOffscreenManager create a new one.
    editor.removeAndDisposeUserData(OFFSCREEN_MANAGER_KEY)
  }

  private fun initHandlers(manager: NotebookOffScreenManager) {
    // With no project or notebook file, no handlers are attached, but the manager is still stored
    // and used.
    val project = editor.project ?: return
    val cefBrowser = manager.browser.cefBrowser
    val cefClient = manager.browser.jbCefClient
    val notebookFile = editor.getNotebookFileOrNull() ?: return
    val requestHandler = JupyterCefRequestHandler(notebookFile.notebook)
    cefClient.addRequestHandler(requestHandler, cefBrowser)
    val displayHandler = JupyterCefDisplayHandler()
    cefClient.addDisplayHandler(displayHandler, cefBrowser)
    val downloadHandler = JupyterCefDownloadHandler(project)
    cefClient.addDownloadHandler(downloadHandler, cefBrowser)
    val dialogHandler = JupyterCefJSDialogHandler()
    cefClient.addJSDialogHandler(dialogHandler, cefBrowser)
    // The handlers are detached when the manager is disposed, and the manager is disposed together
    // with this API.
    Disposer.register(manager) {
      cefClient.removeRequestHandler(requestHandler, cefBrowser)
      cefClient.removeDisplayHandler(displayHandler, cefBrowser)
      cefClient.removeDownloadHandle(downloadHandler, cefBrowser)
      cefClient.removeJSDialogHandler(dialogHandler, cefBrowser)
    }
  }

  private fun initOffscreenManager() {
    val editor = editor as UserDataHolderEx
    // An existing manager is reused. Otherwise a new one is registered under this API and given
    // handlers, then stored only if the key is still empty. If createOffscreenManager returns
    // null, nothing is stored and the next call tries again.
    editor.getUserData(OFFSCREEN_MANAGER_KEY) ?: run {
      createOffscreenManager()?.also {
        Disposer.register(this@JupyterWebOutputApi, it)
        initHandlers(it)
      }
    }?.also { editor.putUserDataIfAbsent(OFFSCREEN_MANAGER_KEY, it) }
  }

}
