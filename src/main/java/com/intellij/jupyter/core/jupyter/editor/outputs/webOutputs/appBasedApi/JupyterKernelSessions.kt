/*
 * Keeps an editor's kernel session in its user data; getKernelSession returns null until something
 * stores one there.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi

import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key

val KERNEL_SESSION_KEY = Key<JupyterNotebookSession>("JupyterNotebookSession")

fun getKernelSession(editor: Editor): JupyterNotebookSession? = editor.getUserData(KERNEL_SESSION_KEY)
