/*
 * A disposable link to one kernel. Requests carry the session id, and their callbacks get the
 * replies. Coroutines started for the session live in its scope.
 */
package com.intellij.jupyter.core.jupyter.connections.execution.core

import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.openapi.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

interface JupyterNotebookSession : Disposable {
  val sessionId: String
  val scope: CoroutineScope

  fun sendMessage(message: JupyterMessage, callback: JupyterExecutionCallback)

  fun sendMessageOnPooledThread(message: JupyterMessage, callback: JupyterExecutionCallback) {
    // Runs the possibly blocking send off the caller's thread; once the scope is cancelled, the
    // launch never runs.
    scope.launch(Dispatchers.IO) { sendMessage(message, callback) }
  }

  /** Drops the comm messages that came while the editor had no web page. */
  fun purgeFrontEndMessageBuffer()
}
