package com.intellij.jupyter.core.jupyter.connections.execution.core

import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.openapi.Disposable
import kotlinx.coroutines.CompletableDeferred

/**
 * Every handler does nothing by default, so a callback overrides only the messages it needs.
 */
interface JupyterExecutionCallback {
  fun onKernelInfoReply(message: JupyterMessage) {}
  fun onCompleteReply(message: JupyterMessage) {}
  fun onExecuteReply(message: JupyterMessage) {}
  fun onInterruptReply(message: JupyterMessage) {}
  fun onCommInfoReply(message: JupyterMessage) {}

  /** A stream, display_data, execute_result or error output. */
  fun onOutput(message: JupyterMessage) {}

  /**
   * Called on each status message whose execution_state is idle.
   */
  fun onIdle(message: JupyterMessage) {}
}

/** A callback that completes [deferred]; once disposed it gets no more messages. */
abstract class JupyterWaiterExecutionCallback<T> : JupyterExecutionCallback, Disposable.Default {
  /**
   * Nothing here completes it; subclasses do so in their handlers.
   */
  val deferred = CompletableDeferred<T>()
}
