package com.intellij.jupyter.core.editor.settings

class JupyterSettings {
  var invertImageOutputsUnderDarkTheme = true

  /** The Jupyter server that runs the kernels; the system property `jupyter.server.url` sets it. */
  var serverUrl: String = System.getProperty("jupyter.server.url") ?: "http://localhost:8888"

  companion object {
    /**
     * The system property is read once, when this single instance is built.
     */
    private val instance = JupyterSettings()
    fun getInstance() = instance
  }
}
