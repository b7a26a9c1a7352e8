@file:JvmName("JupyterEditorFactoryListenerKt")

package com.intellij.jupyter.core.jupyter.editor

import com.intellij.notebooks.jupyter.core.jupyter.JupyterLanguage
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.psi.PsiDocumentManager

/**
 * False when the editor has no project or its document has no PSI file.
 */
private fun EditorImpl.isJupyterLanguage(): Boolean {
  val project = project ?: return false
  val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(document)
  return psiFile?.language == JupyterLanguage
}
