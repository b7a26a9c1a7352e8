// Renderer stand-in: a CEF browser that only records the URL it was given.
package org.cef.browser

class CefBrowser(val url: String)
