/*
 * As an object implementing the function type, one shared instance can be passed wherever a
 * per-message-id list supplier is expected.
 */
package com.intellij.jupyter.core.executor.kernel.session.impl

import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterExecutionCallback
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessageId
import com.intellij.util.containers.ContainerUtil

// Creates a fresh, empty callback list for a message id
internal object NewCallbackListFactory : (JupyterMessageId) -> MutableList<JupyterExecutionCallback> {
  /**
   * The id is ignored, and each call returns a new copy-on-write list, so callbacks can be added
   * while another thread iterates over a snapshot.
   */
  override fun invoke(id: JupyterMessageId): MutableList<JupyterExecutionCallback> =
    ContainerUtil.createLockFreeCopyOnWriteList()
}
