/*
 * Reacts to newly created editors and, for Jupyter editors with a project, reports them to the
 * usage collector and the notebook file editor service. Console views get a console flag first
 * and, on a remote dev host or thin client, each registered console initializer runs before the
 * editor is reported as fully loaded. Usage info is gathered last, only when a notebook is
 * attached.
 */
package com.intellij.jupyter.core.jupyter.editor

import com.intellij.idea.AppMode
import com.intellij.jupyter.core.console.JupyterConsoleUtil
import com.intellij.jupyter.core.editor.NotebookFileEditorService
import com.intellij.jupyter.core.fus.JupyterFeatureCollectorManager
import com.intellij.jupyter.core.jupyter.helper.getNotebookOrNull
import com.intellij.jupyter.core.jupyter.helper.isJupyter
import com.intellij.jupyter.core.jupyter.helper.notebookOrNull
import com.intellij.jupyter.core.remote.JupyterConsoleEditorInitializer
import com.intellij.notebooks.jupyter.core.jupyter.JupyterLanguage
import com.intellij.notebooks.ui.visualization.NotebookUtil
import com.intellij.openapi.editor.event.EditorFactoryEvent
import com.intellij.openapi.editor.event.EditorFactoryListener
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.psi.PsiDocumentManager
import com.intellij.util.PlatformUtils

internal class JupyterEditorFactoryListener : EditorFactoryListener {
  override fun editorCreated(event: EditorFactoryEvent) {
    val editor = event.editor
    // Only EditorImpl instances continue, so every call below receives the smart-cast EditorImpl.
    if (editor !is EditorImpl) {
      return
    }
    // Editors with no project are ignored.
    editor.project ?: return
    if (!isJupyter(editor)) return

    if (JupyterConsoleUtil.isJupyterConsoleView(editor)) {
      NotebookUtil.setJupyterConsoleEditor(editor, true)
    }
    JupyterFeatureCollectorManager.getInstance().notebookEditorCreated(editor)
    NotebookFileEditorService.getInstance().onNotebookFileEditorCreated(editor)

    // Console editors on a remote dev host or thin client need extra initialization
    if (JupyterConsoleUtil.isJupyterConsoleView(editor) && (AppMode.isRemoteDevHost() || PlatformUtils.isJetBrainsClient())) {
      JupyterConsoleEditorInitializer.getEP().extensionList.forEach { it.editorCreated(editor) }
    }

    // Reported only after any console initializers above have run.
    JupyterFeatureCollectorManager.getInstance().notebookFullyLoaded(editor)

    val notebook = editor.notebookOrNull
    // Without a notebook, handling ends after the load report.
    if (notebook != null) {
      JupyterFeatureCollectorManager.getInstance().collectUsageInfo(editor, notebook)
    }
  }
}

/**
 * Returns false when there is no project or no PSI file for the document; otherwise true only if
 * the PSI file's language is JupyterLanguage.
 */
private fun EditorImpl.isJupyterLanguage(): Boolean {
  val project = project ?: return false
  val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(document)
  return psiFile?.language == JupyterLanguage
}
