package com.intellij.jupyter.core.core.impl.actions

import com.intellij.jupyter.core.jupyter.actions.ActionDestination
import com.intellij.jupyter.core.jupyter.helper.notebookOrNull
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.NotebookIntervalPointerFactory
import com.intellij.notebooks.visualization.cellSelectionModel
import com.intellij.openapi.editor.impl.EditorImpl

object NotebookCellLinesActionUtil {
  /**
   * Moves the adjacent [cells] one place past their neighbour: their text, their notebook cells and interval pointers;
   * the selection follows them. Does nothing at the notebook's edge.
   */
  fun shiftCells(editor: EditorImpl, cellLines: NotebookCellLines, cells: List<NotebookCellLines.Interval>, direction: ActionDestination) {
    // An empty selection has no first or last ordinal.
    if (cells.isEmpty()) return
    val first = cells.first().ordinal
    val last = cells.last().ordinal
    val up = direction == ActionDestination.UP
    val neighbour = cellLines.intervals.getOrNull(if (up) first - 1 else last + 1) ?: return
    val lines = editor.document.text.lines()
    // The block runs from the first cell's first line through the last cell's last line.
    val block = lines.subList(cells.first().lines.first, cells.last().lines.last + 1)
    val other = lines.slice(neighbour.lines)
    val start = if (up) neighbour.lines.first else cells.first().lines.first
    val moved = if (up) block + other else other + block
    editor.document.text = (lines.take(start) + moved + lines.drop(start + moved.size)).joinToString("\n")

    // The neighbour crosses over the block: from its place to the far end of the block.
    val from = neighbour.ordinal
    // Example: block 3..5 moving up past cell 2 puts cell 2 at 5. Removing it first shifts 3..5 to
    // 2..4.
    val to = if (up) last else first
    editor.notebookOrNull?.cells?.let { it.add(to, it.removeAt(from)) }
    NotebookIntervalPointerFactory.get(editor).cellMoved(from, to)
    val delta = if (up) -1 else 1
    editor.cellSelectionModel?.run {
      // Selected block cells shift one place, and a selected neighbour lands at its new ordinal.
      selectCells(selectedCells.map { if (it.ordinal in first..last) it.ordinal + delta else if (it.ordinal == from) to else it.ordinal })
    }
  }
}
