package com.intellij.jupyter.core.jupyter.editor.outputs.image

import com.intellij.openapi.diagnostic.thisLogger

/**
 * Logs image output problems: warnings as given, errors with the data appended after the message.
 */
object JupyterImageErrorLogger {
  fun logWarn(message: String) = thisLogger().warn(message)

  fun logError(e: Throwable, message: String, data: String) = thisLogger().error("$message: $data", e)
}
