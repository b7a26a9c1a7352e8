// Notebook framework replacement: the editor's update manager, telling its listener which cells changed.
package com.intellij.notebooks.visualization.ui

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolderEx

fun interface NotebookCellsChangedListener {
  fun cellsChanged(ordinals: List<Int>)
}

class NotebookUpdateManager {
  @Volatile var changedListener: NotebookCellsChangedListener? = null

  fun cellsChanged(ordinals: List<Int>) {
    changedListener?.cellsChanged(ordinals)
  }
}

private val UPDATE_MANAGER_KEY = Key<NotebookUpdateManager>("NotebookUpdateManager")

fun getUpdateManager(editor: Editor): NotebookUpdateManager =
  editor.getUserData(UPDATE_MANAGER_KEY) ?: (editor as UserDataHolderEx).putUserDataIfAbsent(UPDATE_MANAGER_KEY, NotebookUpdateManager())
