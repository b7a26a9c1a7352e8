// Notebook framework replacement: cell intervals read from the document's marker lines (`#%%` code, `#%% md` markdown),
// the cell selection and interval pointers that follow their cell.
package com.intellij.notebooks.visualization

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolderEx

class NotebookCellLines(private val editor: Editor) {
  enum class CellType { CODE, MARKDOWN }

  data class Interval(val ordinal: Int, val type: CellType, val lines: IntRange)

  val intervals: List<Interval>
    get() {
      val lines = editor.document.text.lines()
      val starts = lines.indices.filter { lines[it].startsWith("#%%") }
      return starts.mapIndexed { i, start ->
        val type = if (lines[start].trim() == "#%% md") CellType.MARKDOWN else CellType.CODE
        Interval(i, type, start until (starts.getOrNull(i + 1) ?: lines.size))
      }
    }

  companion object {
    fun get(editor: Editor) = NotebookCellLines(editor)
  }
}

class NotebookCellSelectionModel(private val editor: Editor) {
  @Volatile private var selected = listOf(0)

  val selectedCells: List<NotebookCellLines.Interval>
    get() = NotebookCellLines.get(editor).intervals.let { all -> selected.mapNotNull { all.getOrNull(it) } }

  /** The first run of adjacent selected cells. */
  val primarySelectedRegion: List<NotebookCellLines.Interval>
    get() = selectedCells.let { cells -> cells.take(1 + cells.zipWithNext().takeWhile { (a, b) -> b.ordinal == a.ordinal + 1 }.size) }

  fun selectCells(ordinals: List<Int>) {
    selected = ordinals.sorted()
  }
}

private fun <T : Any> Editor.service(key: Key<T>, create: () -> T): T? =
  (this as? UserDataHolderEx)?.run { getUserData(key) ?: putUserDataIfAbsent(key, create()) }

private val SELECTION_KEY = Key<NotebookCellSelectionModel>("NotebookCellSelectionModel")
private val POINTERS_KEY = Key<NotebookIntervalPointerFactory>("NotebookIntervalPointerFactory")

val Editor.cellSelectionModel: NotebookCellSelectionModel? get() = service(SELECTION_KEY) { NotebookCellSelectionModel(this) }

val Editor.hasCellSelectionModelSupport: Boolean get() = this is UserDataHolderEx

class NotebookIntervalPointer internal constructor(private val factory: NotebookIntervalPointerFactory) {
  fun get(): NotebookCellLines.Interval? = factory.intervalOf(this)
}

/**
 * In this stub, pointers move only through explicit cellMoved and cellInserted calls. The
 * platform's interval pointer factory updates its pointers from notebook changes by itself.
 */
class NotebookIntervalPointerFactory(private val editor: Editor) {
  private val pointers = mutableListOf<NotebookIntervalPointer>()

  private fun sync() = NotebookCellLines.get(editor).intervals.also {
    while (pointers.size < it.size) pointers += NotebookIntervalPointer(this)
  }

  @Synchronized fun create(interval: NotebookCellLines.Interval): NotebookIntervalPointer = sync().let { pointers[interval.ordinal] }

  @Synchronized fun getForOrdinalIfExists(ordinal: Int): NotebookIntervalPointer? = sync().let { if (ordinal in it.indices) pointers[ordinal] else null }

  @Synchronized internal fun intervalOf(pointer: NotebookIntervalPointer) = sync().getOrNull(pointers.indexOf(pointer))

  @Synchronized fun cellMoved(from: Int, to: Int) {
    sync()
    pointers.add(to, pointers.removeAt(from))
  }

  @Synchronized fun cellInserted(ordinal: Int) {
    if (ordinal <= pointers.size) pointers.add(ordinal, NotebookIntervalPointer(this))
  }

  companion object {
    fun get(editor: Editor): NotebookIntervalPointerFactory = editor.service(POINTERS_KEY) { NotebookIntervalPointerFactory(editor) }!!
  }
}
