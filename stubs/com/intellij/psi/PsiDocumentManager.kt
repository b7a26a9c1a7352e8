// Host stand-in: the IDE's PSI (no PSI is built here).
package com.intellij.psi

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project

class PsiFile(val language: Any)

class PsiDocumentManager {
  fun getPsiFile(document: Document): PsiFile? = null

  companion object {
    fun getInstance(project: Project) = PsiDocumentManager()
  }
}
