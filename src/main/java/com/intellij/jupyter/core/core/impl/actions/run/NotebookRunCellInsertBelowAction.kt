/*
 * Reuses the editor's kernel session, or starts one and stores it in the editor so later runs
 * share it. The selected code cells run one after another, and the calling thread blocks until the
 * kernel reports idle for each. The document text, the notebook's cell list and the interval
 * pointers are then changed in step, so their ordinals keep agreeing.
 */
package com.intellij.jupyter.core.core.impl.actions.run

import com.intellij.jupyter.core.core.impl.actions.JupyterActonUpdater
import com.intellij.jupyter.core.core.impl.actions.RequiresCellViewUpdate
import com.intellij.jupyter.core.core.impl.actions.jupyterActionUpdater
import com.intellij.jupyter.core.executor.kernel.client.JupyterServerKernelClient
import com.intellij.jupyter.core.executor.kernel.session.impl.JupyterNotebookSessionImpl
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterWaiterExecutionCallback
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterExecuteRequestMessageBuilder
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.KERNEL_SESSION_KEY
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.getKernelSession
import com.intellij.jupyter.core.jupyter.helper.inJupyterFile
import com.intellij.jupyter.core.jupyter.helper.jupyterEditor
import com.intellij.jupyter.core.jupyter.helper.notebookOrNull
import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell
import com.intellij.jupyter.core.jupyter.nbformat.JupyterOutput
import com.intellij.jupyter.core.jupyter.nbformat.JupyterOutputs
import com.intellij.jupyter.core.jupyter.trust.JupyterNotebookTrustManager
import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.NotebookIntervalPointerFactory
import com.intellij.notebooks.visualization.cellSelectionModel
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.Disposer
import java.util.UUID
import kotlinx.coroutines.runBlocking

/** Runs the selected code cells on the editor's kernel session, then inserts an empty code cell below them and selects it. */
open class NotebookRunCellInsertBelowAction : DumbAwareAction(), JupyterEditorAction, RequiresCellViewUpdate {
  /**
   * Lazy, so the updater is built on the first update call rather than during construction, where
   * an override of createActionUpdater would run before the subclass is initialised.
   */
  private val actionUpdater by lazy { createActionUpdater() }

  open fun createActionUpdater(): JupyterActonUpdater = jupyterActionUpdater.derive {
    // Shown only inside a Jupyter file.
    addEnabledAndVisibleProvider { _, event -> event.inJupyterFile }
    // Enabled only while at least one cell is selected.
    addEnabledProvider { _, event -> event.dataContext.jupyterEditor?.cellSelectionModel?.selectedCells?.isNotEmpty() == true }
  }

  override fun update(e: AnActionEvent) = actionUpdater.update(this, e)

  override fun actionPerformed(e: AnActionEvent) {
    // A missing editor, notebook or selection ends the action without a message.
    val editor = e.dataContext.jupyterEditor ?: return
    val notebook = editor.notebookOrNull ?: return
    val selected = editor.cellSelectionModel?.selectedCells?.takeIf { it.isNotEmpty() } ?: return
    // Markdown cells are not run, but they still count when choosing where the new cell goes.
    val code = selected.filter { it.type == NotebookCellLines.CellType.CODE }
    if (code.isNotEmpty()) {
      // If no session exists and none can be started, the action returns before any cell is
      // inserted.
      val session = getKernelSession(editor) ?: startSession(editor) ?: return
      // Each cell waits for its idle status before the next is sent. The notebook cell is looked
      // up by the interval's ordinal, so both lists must be in the same order.
      runBlocking { code.forEach { runCell(editor, session, notebook.cells[it.ordinal], it) } }
    }
    // The new cell follows the last cell in the selection list; with selected ordinals 2 and 4 in
    // that order, it becomes ordinal 5.
    val ordinal = selected.last().ordinal + 1
    val lines = editor.document.text.lines()
    editor.document.text = (lines.take(selected.last().lines.last + 1) + "#%%" + lines.drop(selected.last().lines.last + 1)).joinToString("\n")
    // The cell is inserted at the same ordinal as the marker, with a random id, empty source and
    // an empty outputs container.
    notebook.cells.add(ordinal, JupyterCell(UUID.randomUUID().toString(), "code", "", JupyterOutputs()))
    // Runs after the cell list changed, so the pointers shift past the new ordinal as well.
    NotebookIntervalPointerFactory.get(editor).cellInserted(ordinal)
    editor.cellSelectionModel?.selectCells(listOf(ordinal))
    // Covers the cells that got new outputs and the new cell; duplicates are removed in
    // updateAffectedCells.
    updateAffectedCells(editor, code.map { it.ordinal } + ordinal)
  }

  private fun startSession(editor: EditorImpl): JupyterNotebookSession? =
    JupyterNotebookSessionImpl.start(editor, JupyterServerKernelClient())?.also {
      // Tied to the editor's lifetime, so closing the editor disposes the session and, through it,
      // the kernel.
      Disposer.register(editor.disposable, it)
      // Stored under the key that getKernelSession reads, so the next run reuses this session.
      editor.putUserData(KERNEL_SESSION_KEY, it)
    }

  /** Runs the cell's text and records its outputs, which are trusted, until the kernel is idle again. */
  private suspend fun runCell(editor: EditorImpl, session: JupyterNotebookSession, cell: JupyterCell, interval: NotebookCellLines.Interval) {
    cell.source = editor.document.text.lines().slice(interval.lines.drop(1)).joinToString("\n")
    // A cell without an outputs container gets its source updated but is not sent to the kernel.
    val outputs = cell.outputs?.outputs ?: return
    // Old outputs are cleared before the new ones stream in.
    outputs.clear()
    val trustManager = JupyterNotebookTrustManager.get(editor)
    val callback = object : JupyterWaiterExecutionCallback<Unit>() {
      override fun onOutput(message: JupyterMessage) {
        // Messages that fromJson cannot turn into an output are dropped.
        JupyterOutput.fromJson(message.msgType, message.content)?.let {
          // Without a trust manager the output is still added, just not marked trusted.
          trustManager?.trust(it)
          outputs += it
        }
      }

      // Only idle status messages whose parent is this request reach the callback, so this marks
      // the end of this cell's run.
      override fun onIdle(message: JupyterMessage) {
        deferred.complete(Unit)
      }
    }
    // Not silent, so the kernel stores history; the cell id goes into the metadata. The session
    // registers the callback under the new message id before sending.
    session.sendMessage(JupyterExecuteRequestMessageBuilder(cell.source, session.sessionId, cell.id, false).build(), callback)
    // Suspends until idle, with no timeout; a kernel that never reports idle keeps the action
    // blocked.
    callback.deferred.await()
  }
}
