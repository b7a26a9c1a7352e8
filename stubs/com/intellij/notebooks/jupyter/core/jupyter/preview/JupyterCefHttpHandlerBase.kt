// Notebook framework replacement: the web output page's URL.
package com.intellij.notebooks.jupyter.core.jupyter.preview

import java.net.URLEncoder
import java.nio.charset.StandardCharsets.UTF_8

object JupyterCefHttpHandlerBase {
  fun getIndexUrl() = "http://localhost/jupyter/index.html"
}

fun String.addParameter(name: String, value: Any): String =
  this + (if ('?' in this) '&' else '?') + URLEncoder.encode(name, UTF_8) + "=" + URLEncoder.encode(value.toString(), UTF_8)
