// Notebook framework replacement: the Jupyter file type and language.
package com.intellij.notebooks.jupyter.core.jupyter

object JupyterFileType {
  const val defaultExtension = "ipynb"
}

object JupyterLanguage
