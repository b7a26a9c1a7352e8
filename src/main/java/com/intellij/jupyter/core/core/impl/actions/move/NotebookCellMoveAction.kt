/*
 * Moves the primary selected cell region one step up or down, in the direction fixed at
 * construction. The updater disables the action when a single selected cell is already at the
 * matching end of the notebook. Performing the action shifts the lines and refreshes the affected
 * cell views inside one write command. The views refreshed are those of the selected cells plus
 * the neighbour they swapped with.
 */
package com.intellij.jupyter.core.core.impl.actions.move

import com.intellij.jupyter.core.core.impl.actions.JupyterActonUpdater
import com.intellij.jupyter.core.core.impl.actions.NotebookCellLinesActionUtil
import com.intellij.jupyter.core.core.impl.actions.RequiresCellViewUpdate
import com.intellij.jupyter.core.core.impl.actions.select.NotebookCellLinesWithSelectionActionBase
import com.intellij.jupyter.core.jupyter.actions.ActionDestination
import com.intellij.jupyter.core.jupyter.helper.notebookOrNull
import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.NotebookCellSelectionModel
import com.intellij.notebooks.visualization.cellSelectionModel
import com.intellij.notebooks.visualization.hasCellSelectionModelSupport
import com.intellij.notebooks.visualization.context.NotebookDataContext
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl

open class NotebookCellMoveAction(private val direction: ActionDestination) : NotebookCellLinesWithSelectionActionBase(),
                                                                               RequiresCellViewUpdate {
  override fun createActionUpdater(): JupyterActonUpdater = super.createActionUpdater().derive {
    // Disabled only when a single selected cell cannot move any further in this direction
    addEnabledProvider { _: JupyterEditorAction, event: AnActionEvent ->
      val editor = with(NotebookDataContext) { event.dataContext.notebookEditor }?.takeIf { it.hasCellSelectionModelSupport } ?: return@addEnabledProvider false
      val selection = editor.cellSelectionModel ?: return@addEnabledProvider false
      // For example, with 3 cells and only cell 2 selected, DOWN gives 2+1<3 as false, so the
      // action is disabled. With two or more selected cells, this provider always enables the
      // action. If no notebook is found, the cell count is taken as Int.MAX_VALUE, so DOWN stays
      // enabled.
      !(selection.selectedCells.size == 1
        && !(selection.selectedCells.first().ordinal > 0 && direction == ActionDestination.UP)
        && !(selection.selectedCells.first().ordinal + 1 < (editor.notebookOrNull?.cellsCount() ?: Int.MAX_VALUE) && direction == ActionDestination.DOWN))
    }
  }

  override fun actionPerformed(
    event: AnActionEvent, editor: EditorImpl, cellLines: NotebookCellLines, cellSelection: NotebookCellSelectionModel,
  ) {
    // Without a project, no change is made.
    val project = event.project ?: return

    // Shifting and refreshing share one named write command, so the move is a single undoable
    // step.
    WriteCommandAction.writeCommandAction(project).withName(templateText).run<Throwable> {
      val affectedLines = cellSelection.primarySelectedRegion
      NotebookCellLinesActionUtil.shiftCells(editor, cellLines, affectedLines, direction)
      updateCellViews(editor, cellSelection)
    }
  }

  private fun updateCellViews(editor: Editor, cellSelection: NotebookCellSelectionModel) {
    val selectedCellsOrdinals = cellSelection.selectedCells.map { it.ordinal }.toMutableList()

    // This picks the cell just past the selection, on the side opposite the movement. For example,
    // selected cells 2 and 3 moved UP add cell 4, and moved DOWN add cell 1. No cell is added for
    // an empty selection.
    val neighbourCell = when (direction) {
      ActionDestination.UP -> selectedCellsOrdinals.maxOrNull()?.plus(1)
      ActionDestination.DOWN -> selectedCellsOrdinals.minOrNull()?.minus(1)
    }

    if (neighbourCell != null) {
      selectedCellsOrdinals.add(neighbourCell)
    }

    updateAffectedCells(editor, selectedCellsOrdinals)
  }
}
