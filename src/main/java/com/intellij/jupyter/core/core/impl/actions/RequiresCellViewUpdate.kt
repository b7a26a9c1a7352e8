/*
 * Tells the editor's update manager which cell ordinals changed, with duplicates removed and in
 * ascending order: [3, 1, 3] becomes [1, 3].
 */
package com.intellij.jupyter.core.core.impl.actions

import com.intellij.notebooks.visualization.ui.getUpdateManager
import com.intellij.openapi.editor.Editor

interface RequiresCellViewUpdate {
  fun updateAffectedCells(editor: Editor, ordinals: List<Int>) = getUpdateManager(editor).cellsChanged(ordinals.distinct().sorted())
}
