// Notebook framework replacement: the editor's Command/Edit mode (a new editor starts in Command mode).
package com.intellij.notebooks.ui.editor.actions.command.mode

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key

enum class NotebookEditorMode { EDIT, COMMAND }

private val MODE_KEY = Key<NotebookEditorMode>("NotebookEditorMode")

fun Editor.setMode(mode: NotebookEditorMode) = putUserData(MODE_KEY, mode)

val Editor.currentMode: NotebookEditorMode get() = getUserData(MODE_KEY) ?: NotebookEditorMode.COMMAND
