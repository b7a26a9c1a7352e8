// Host stand-in: the IDE's launcher. Loads plugin.xml, opens one notebook in an editor, then runs the commands typed on standard input.
package com.intellij.idea

import com.intellij.jupyter.core.jupyter.helper.notebookOrNull
import com.intellij.jupyter.core.jupyter.nbformat.JupyterDisplayDataOutput
import com.intellij.jupyter.core.jupyter.nbformat.JupyterStreamOutput
import com.intellij.notebooks.ui.editor.actions.command.mode.currentMode
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.cellSelectionModel
import com.intellij.notebooks.visualization.outputs.NotebookOutputComponentFactory
import com.intellij.notebooks.visualization.outputs.NotebookOutputDataKey
import com.intellij.notebooks.visualization.outputs.NotebookOutputDataKeyExtractor
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.event.EditorFactoryEvent
import com.intellij.openapi.editor.event.EditorFactoryListener
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.limits.FileSizeLimit
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JComponent
import javax.swing.text.JTextComponent
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.system.exitProcess
import org.w3c.dom.Element

object Main {
  val actions = LinkedHashMap<String, AnAction>()

  private fun <T : Any> extensions(name: String) = ExtensionPointName<T>("com.intellij.$name").extensionList

  private val plugin by lazy {
    val xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(Main::class.java.getResourceAsStream("/META-INF/plugin.xml"))
    fun elements(tag: String) = xml.getElementsByTagName(tag).let { list -> (0 until list.length).map { list.item(it) as Element } }
    fun create(className: String) = Class.forName(className).getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    for (extension in elements("extensions").flatMap { (0 until it.childNodes.length).mapNotNull { i -> it.childNodes.item(i) as? Element } }) {
      ExtensionPointName.registered.getOrPut("com.intellij.${extension.tagName}") { mutableListOf() } += create(extension.getAttribute("implementation"))
    }
    for (action in elements("action")) {
      actions[action.getAttribute("id")] = (create(action.getAttribute("class")) as AnAction).apply { templatePresentation.text = action.getAttribute("text") }
    }
  }

  @JvmStatic
  fun main(args: Array<String>) {
    val editor = open(Path.of(args.single())) ?: exitProcess(1)
    generateSequence(::readLine).forEach { println(run(editor, it.trim())) }
    Disposer.dispose(editor.disposable)
    exitProcess(0)
  }

  fun open(path: Path): EditorImpl? {
    plugin
    val file = VirtualFile(path)
    val limit = extensions<FileSizeLimit>("fileSizeLimit").firstOrNull { file.extension in it.acceptableExtensions }?.getLimits()
    if (limit != null && Files.size(path) > limit.abortLoad) return null.also { println("$path is too large to open") }
    val editor = EditorImpl(Project(path.toAbsolutePath().parent.fileName.toString()), file)
    extensions<EditorFactoryListener>("editorFactoryListener").forEach { it.editorCreated(EditorFactoryEvent(editor)) }
    return editor
  }

  fun run(editor: EditorImpl, command: String): String {
    if (command.startsWith("select ")) {
      editor.cellSelectionModel?.selectCells(command.split(" ").drop(1).map { it.toInt() })
      return "selected ${editor.cellSelectionModel?.selectedCells?.map { it.ordinal }}"
    }
    if (command == "show") return show(editor)
    val action = actions[command] ?: return "unknown command: $command"
    val event = AnActionEvent(DataContext(editor))
    action.update(event)
    if (!event.presentation.isEnabledAndVisible) return "$command: disabled"
    action.actionPerformed(event)
    return "$command: done"
  }

  private fun show(editor: EditorImpl) = buildString {
    appendLine("mode: ${editor.currentMode}")
    appendLine("selected: ${editor.cellSelectionModel?.selectedCells?.map { it.ordinal }}")
    val lines = editor.document.text.lines()
    for (interval in NotebookCellLines.get(editor).intervals) {
      interval.lines.forEach { appendLine(lines[it]) }
      for (output in editor.notebookOrNull?.cells?.getOrNull(interval.ordinal)?.outputs?.outputs.orEmpty()) {
        when (output) {
          is JupyterStreamOutput -> appendLine("[${output.name}] ${output.text.trimEnd()}")
          is JupyterDisplayDataOutput -> appendLine("[data] " + (output.data.getAsString("text/plain") ?: output.data.toV4Json().fieldNames().next()))
          else -> {}
        }
      }
      for (key in extensions<NotebookOutputDataKeyExtractor>("notebookOutputDataKeyExtractor").flatMap { it.extract(editor, interval).orEmpty() }) {
        val factory = extensions<NotebookOutputComponentFactory<JComponent, NotebookOutputDataKey>>("notebookOutputComponentFactory")
                        .firstOrNull { it.outputDataKeyClass.isInstance(key) } ?: continue
        val created = factory.createComponent(editor, key)
        appendLine("[output] " + ((created.component as? JTextComponent)?.text ?: created.component.javaClass.simpleName))
        created.parentDisposable?.let(Disposer::dispose)
      }
    }
  }.trimEnd()
}
