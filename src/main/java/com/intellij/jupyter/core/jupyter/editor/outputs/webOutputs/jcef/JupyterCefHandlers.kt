/*
 * Four JCEF handler classes, for requests, display, downloads and JavaScript dialogs, with no
 * bodies of their own; the request handler is built with a notebook and the download handler with
 * a project.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.jcef

import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.openapi.project.Project
import org.cef.handler.CefDisplayHandler
import org.cef.handler.CefDownloadHandler
import org.cef.handler.CefJSDialogHandler
import org.cef.handler.CefRequestHandler

class JupyterCefRequestHandler(private val notebook: JupyterNotebook) : CefRequestHandler

class JupyterCefDisplayHandler : CefDisplayHandler

class JupyterCefDownloadHandler(private val project: Project) : CefDownloadHandler

class JupyterCefJSDialogHandler : CefJSDialogHandler
