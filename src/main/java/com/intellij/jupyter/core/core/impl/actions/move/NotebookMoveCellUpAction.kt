/*
 * Binds the shared cell move action to the upward direction.
 */
package com.intellij.jupyter.core.core.impl.actions.move

import com.intellij.jupyter.core.jupyter.actions.ActionDestination

open class NotebookMoveCellUpAction : NotebookCellMoveAction(ActionDestination.UP) {
}
