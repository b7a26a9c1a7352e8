// Host stand-in: the IDE's editor and document.
package com.intellij.openapi.editor

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.vfs.VirtualFile

interface Editor : UserDataHolder {
  val project: Project?
  val document: Document
  val virtualFile: VirtualFile?
}

class Document(@Volatile var text: String = "")
