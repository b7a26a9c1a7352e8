// Notebook framework replacement: the marker of notebook editor actions.
package com.intellij.notebooks.ui.editor.actions

interface JupyterEditorAction
