// Renderer stand-in: the CEF handler types.
package org.cef.handler

interface CefRequestHandler
interface CefDisplayHandler
interface CefDownloadHandler
interface CefJSDialogHandler
