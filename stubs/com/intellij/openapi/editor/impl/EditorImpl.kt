// Host stand-in: the IDE's editor implementation.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile

class EditorImpl(override val project: Project?, override val virtualFile: VirtualFile?, override val document: Document = Document()) :
  UserDataHolderBase(), Editor {
  /**
   * Unlike the platform's, never disposed on editor release.
   */
  val disposable = Disposer.newDisposable()
}
