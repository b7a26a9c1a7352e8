// Host stand-in for the JCEF renderer: a browser that records its URL and a client that keeps its handlers.
package com.intellij.ui.jcef

import com.intellij.openapi.Disposable
import org.cef.browser.CefBrowser
import org.cef.handler.CefDisplayHandler
import org.cef.handler.CefDownloadHandler
import org.cef.handler.CefJSDialogHandler
import org.cef.handler.CefRequestHandler

object JBCefApp {
  /**
   * Always true here; the platform checks whether JCEF can run.
   */
  fun isSupported() = true
}

class JBCefBrowser(url: String) : Disposable.Default {
  /**
   * Only records the URL; the platform browser loads it.
   */
  val cefBrowser = CefBrowser(url)
  val jbCefClient = JBCefClient()
}

class JBCefClient {
  val handlers = mutableListOf<Any>()
  fun addRequestHandler(handler: CefRequestHandler, browser: CefBrowser) = handlers.add(handler)
  fun addDisplayHandler(handler: CefDisplayHandler, browser: CefBrowser) = handlers.add(handler)
  fun addDownloadHandler(handler: CefDownloadHandler, browser: CefBrowser) = handlers.add(handler)
  fun addJSDialogHandler(handler: CefJSDialogHandler, browser: CefBrowser) = handlers.add(handler)
  fun removeRequestHandler(handler: CefRequestHandler, browser: CefBrowser) = handlers.remove(handler)
  fun removeDisplayHandler(handler: CefDisplayHandler, browser: CefBrowser) = handlers.remove(handler)
  fun removeDownloadHandle(handler: CefDownloadHandler, browser: CefBrowser) = handlers.remove(handler)
  fun removeJSDialogHandler(handler: CefJSDialogHandler, browser: CefBrowser) = handlers.remove(handler)
}
