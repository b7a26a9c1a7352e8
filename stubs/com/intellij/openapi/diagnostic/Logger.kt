// Host stand-in: the IDE's logger, writing to standard error.
package com.intellij.openapi.diagnostic

class Logger(private val name: String) {
  /**
   * Silent here; the platform logs these under debug.
   */
  fun debug(message: String) {}
  fun info(message: String) = log("INFO", message)
  fun warn(message: String) = log("WARN", message)
  fun error(message: String, t: Throwable? = null) = log("ERROR", message + (t?.let { ": $it" } ?: ""))
  private fun log(level: String, message: String) = System.err.println("$level [$name] $message")
}

fun Any.thisLogger() = Logger(javaClass.name)
