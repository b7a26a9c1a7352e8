/*
 * Drives a notebook editor end to end through Main. Each test opens the demo notebook, runs
 * actions by id as typed commands, and checks the text dump of mode, selection, cells and rendered
 * outputs. NotebookEditorJobsTest needs no kernel, KernelSessionTest talks to a live Jupyter
 * server and kernel, and WebOutputsTest checks how web outputs become components and messages to
 * the page. Tests that change the global color scheme or a setting put it back, because all tests
 * share them.
 */
package com.intellij.jupyter.core

import com.intellij.idea.Main
import com.intellij.jupyter.core.editor.settings.JupyterSettings
import com.intellij.jupyter.core.executor.kernel.client.JupyterServerKernelClient
import com.intellij.jupyter.core.executor.kernel.session.impl.JupyterNotebookSessionImpl
import com.intellij.jupyter.core.jupyter.connections.execution.core.*
import com.intellij.jupyter.core.jupyter.connections.execution.message.*
import com.intellij.jupyter.core.jupyter.editor.outputs.error.fix.JupyterFixErrorBaseAction
import com.intellij.jupyter.core.jupyter.editor.outputs.image.ImageColorThemeInverter
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.*
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.WEB_SOCKET_KEY
import com.intellij.jupyter.core.jupyter.helper.notebookOrNull
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.editor.colors.*
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Disposer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.file.*
import java.util.Base64
import javax.imageio.ImageIO
import javax.swing.*
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

/**
 * The demo's four cells have ids c1, m1, c2 and c3: c1 sets x = 6 and prints x * 7, m1 is
 * markdown, c2 is 1/0 with a stored error, and c3 holds web outputs.
 */
fun openDemo(): EditorImpl = Main.open(Path.of("examples/demo.ipynb"))!!

/**
 * Returns Main.run's one-line report, or the full dump for "show".
 */
fun EditorImpl.cmd(command: String) = Main.run(this, command)

fun withScheme(background: Color, block: () -> Unit) {
  EditorColorsManager.getInstance().globalScheme = EditorColorsScheme(Color.GRAY, background)
  // Resets the global scheme afterwards even when block throws, so later tests see the white
  // background again.
  try { block() } finally { EditorColorsManager.getInstance().globalScheme = EditorColorsScheme(Color.BLACK, Color.WHITE) }
}

class NotebookEditorJobsTest {
  @Test
  fun `each mode action is disabled in the mode it switches to, and run-insert only works in Command mode`() {
    val editor = openDemo()
    // A new editor starts in Command mode, so turning Command mode on again is disabled.
    assertEquals("JupyterTurnCommandModeOnAction: disabled", editor.cmd("JupyterTurnCommandModeOnAction"))
    assertEquals("JupyterTurnEditModeOnAction: done", editor.cmd("JupyterTurnEditModeOnAction"))
    assertTrue(editor.cmd("show").startsWith("mode: EDIT"))
    assertEquals("JupyterTurnEditModeOnAction: disabled", editor.cmd("JupyterTurnEditModeOnAction"))
    // Run-and-insert is a Command-mode action, so it is disabled in Edit mode.
    assertEquals("JupyterNotebookRunCellInsertBelowCommandModeAction: disabled", editor.cmd("JupyterNotebookRunCellInsertBelowCommandModeAction"))
    assertEquals("JupyterTurnCommandModeOnAction: done", editor.cmd("JupyterTurnCommandModeOnAction"))
  }

  @Test
  fun `cells move with their outputs and selection, a single cell not past the edges`() {
    val editor = openDemo()
    // Selection starts at cell 0, the top edge.
    assertEquals("NotebookMoveCellUpAction: disabled", editor.cmd("NotebookMoveCellUpAction"))
    editor.cmd("select 3")
    // Cell 3 is the last of four, the bottom edge.
    assertEquals("NotebookMoveCellDownAction: disabled", editor.cmd("NotebookMoveCellDownAction"))
    editor.cmd("select 2")
    // c2 moves above m1, stays selected at its new ordinal 1, and keeps its error output.
    assertEquals("NotebookMoveCellUpAction: done", editor.cmd("NotebookMoveCellUpAction"))
    val shown = editor.cmd("show")
    assertTrue("selected: [1]\n#%%\nx = 6\nprint(x * 7)\n#%%\n1/0\n[output] ZeroDivisionError: division by zero\n#%% md" in shown)
    editor.cmd("select 0 1")
    // c1 and c2 move down past m1 together as one block.
    assertEquals("NotebookMoveCellDownAction: done", editor.cmd("NotebookMoveCellDownAction"))
    assertEquals(listOf("m1", "c1", "c2", "c3"), editor.notebookOrNull!!.cells.map { it.id })
    assertTrue(editor.cmd("show").startsWith("mode: COMMAND\nselected: [1, 2]\n#%% md"))
  }

  @Test
  fun `the editor listener sets up the notebook editor`() {
    val editor = openDemo()
    assertEquals(listOf("c1", "m1", "c2", "c3"), editor.notebookOrNull!!.cells.map { it.id })
    // The editor listener wrote m1 into the document under a markdown marker, so interval 1 reads
    // as MARKDOWN.
    assertEquals(NotebookCellLines.CellType.MARKDOWN, NotebookCellLines.get(editor).intervals[1].type)
    assertNotNull(JupyterWebOutputApi.get(editor))
  }

  @Test
  fun `a 2 MiB notebook opens, one over 300 MiB is refused`(@TempDir dir: Path) {
    // 2 shl 20 = 2,097,152 trailing spaces, which is still valid JSON, push the file past 2 MiB.
    assertNotNull(Main.open(dir.resolve("2m.ipynb").also { Files.writeString(it, Files.readString(Path.of("examples/demo.ipynb")) + " ".repeat(2 shl 20)) }))
    // (300L shl 20) + 1 = 314,572,801 bytes, one byte over 300 MiB; setLength sizes the file
    // without writing content, and open returns null at its size check.
    assertNull(Main.open(dir.resolve("big.ipynb").also { java.io.RandomAccessFile(it.toFile(), "rw").use { f -> f.setLength((300L shl 20) + 1) } }))
  }

  @Test
  fun `fix-error actions show only for a cell with an error output`() {
    val editor = openDemo()
    // Only update is exercised, so actionPerformed is left empty.
    val fix = object : JupyterFixErrorBaseAction() {
      override fun actionPerformed(e: AnActionEvent) {}
    }
    // Selects the cell, then asks the action's update whether it would show.
    fun visible(cell: Int) = AnActionEvent(DataContext(editor)).also { editor.cmd("select $cell"); fix.update(it) }.presentation.isVisible
    assertTrue(visible(2))
    assertFalse(visible(3))
  }

  @Test
  fun `images are inverted only under a dark scheme with the setting on`() {
    // -1 is 0xFFFFFFFF, opaque white, in all four pixels.
    val white = BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB).apply { for (x in 0..1) for (y in 0..1) setRGB(x, y, -1) }
    val png = Base64.getEncoder().encodeToString(ByteArrayOutputStream().also { ImageIO.write(white, "png", it) }.toByteArray())
    // Masking off alpha leaves RGB alone, so white reads 0xFFFFFF and its inverse reads 0.
    fun pixel() = ImageColorThemeInverter.invertImageIfNeeded(png).getRGB(1, 1) and 0xFFFFFF
    assertEquals(0xFFFFFF, pixel())
    withScheme(Color.BLACK) {
      assertEquals(0, pixel())
      JupyterSettings.getInstance().invertImageOutputsUnderDarkTheme = false
      assertEquals(0xFFFFFF, pixel())
      // Set back on before the block ends, so the setting is on again for later tests.
      JupyterSettings.getInstance().invertImageOutputsUnderDarkTheme = true
    }
    // Input that does not decode to an image must fail with IllegalArgumentException.
    assertThrows<IllegalArgumentException> { ImageColorThemeInverter.invertImageIfNeeded("a") }
  }
}

/** Needs the Jupyter server of the README at the URL of JupyterSettings. */
class KernelSessionTest {
  @Test
  fun `run and insert below records the outputs and selects a new cell below`() {
    val editor = openDemo()
    // Runs c1, the default selection, and inserts an empty code cell at ordinal 1.
    assertEquals("JupyterNotebookRunCellInsertBelowCommandModeAction: done", editor.cmd("JupyterNotebookRunCellInsertBelowCommandModeAction"))
    // After that insert, ordinal 3 is c2 (1/0).
    editor.cmd("select 3")
    editor.cmd("JupyterNotebookRunCellInsertBelowCommandModeAction")
    val shown = editor.cmd("show")
    // c1 prints 6 * 7 as [stdout] 42, and the empty inserted cell follows it; the cell inserted
    // after c2 is now selected at ordinal 4.
    assertTrue(shown.startsWith("mode: COMMAND\nselected: [4]\n#%%\nx = 6\nprint(x * 7)\n[stdout] 42\n#%%\n#%% md"))
    // A fresh error renders its traceback, which starts with dashes, and the second inserted cell
    // lies between c2 and c3.
    assertTrue("1/0\n[output] -----" in shown && "ZeroDivisionError: division by zero\n#%%\n#%%\ndisplay" in shown)
    // With a session, the web page asks the kernel for its comms.
    JupyterWebOutputApi.get(editor).createComponent(JupyterWebOutputInfo.JavaScript(arrayOf("1"), "js"))
    val socket = editor.getUserData(WEB_SOCKET_KEY)!!
    // poll waits up to 10 s and returns null on timeout, which ends the sequence, so the test
    // fails after 10 s of silence without a comm_info_reply.
    assertTrue(generateSequence { socket.outgoing.poll(10, java.util.concurrent.TimeUnit.SECONDS) }.any { "comm_info_reply" in it })
    Disposer.dispose(editor.disposable)
  }

  @Test
  fun `requests return the kernel's reply, a timeout a failure, and a disposed callback gets nothing`() = runBlocking {
    val session = JupyterNotebookSessionImpl.start(null, JupyterServerKernelClient())!!
    try {
      val disposed = object : JupyterWaiterExecutionCallback<Unit>() {
        override fun onKernelInfoReply(message: JupyterMessage) {
          deferred.complete(Unit)
        }
      }
      // Disposed before its request is sent, so the reply to that request must not complete its
      // deferred.
      Disposer.dispose(disposed)
      session.sendMessage(JupyterKernelInfoMessageBuilder(session.sessionId).build(), disposed)
      assertEquals("python", session.sendKernelInfoRequestAndWaitReply().getOrThrow().message.content["language_info"]["name"].asText())
      // Checked only after a later kernel_info reply has arrived, which gives the earlier reply
      // time to be delivered.
      assertFalse(disposed.deferred.isCompleted)
      // Cursor 8 is the end of "import o", so the kernel completes module names starting with o.
      assertTrue("os" in session.sendCompleteRequestAndWaitReply("import o", 8).getOrThrow().message.content["matches"].map { it.asText() })
      assertEquals("execute_reply", session.sendValidateTaskAndWaitReply().getOrThrow().msgType)
      assertEquals("interrupt_reply", session.sendInterruptRequestAndWaitReply().getOrThrow().msgType)
      // A 1 ms wait cannot get the reply, so the call returns a failed Result instead of throwing.
      assertTrue(session.sendKernelInfoRequestAndWaitReply(1.milliseconds).isFailure)
    }
    finally {
      Disposer.dispose(session)
    }
  }
}

class WebOutputsTest {
  /**
   * JUnit creates a new instance per test, so each test gets its own editor.
   */
  private val editor = openDemo()
  /**
   * Cell 3 is c3, whose outputs and interval hold the web content.
   */
  private val outputs = editor.notebookOrNull!!.cells[3].outputs!!.outputs
  private val interval = NotebookCellLines.get(editor).intervals[3]

  @Test
  fun `the collector marks the first untrusted script and gathers JavaScript until a null output`() {
    val collector = JupyterDataKeyCollector()
    val html = collector.createOutputInfo(outputs[0] to 0, interval, editor) as JupyterWebOutputInfo.Output
    // The id is the cell id, an underscore, then the output's index.
    assertEquals("c3_0", html.id)
    assertTrue(html.unsafeContentMarker)
    // The JavaScript output yields no component; the collector holds its code until a null output
    // arrives.
    assertNull(collector.createOutputInfo(outputs[1] to 1, interval, editor))
    // One collector marks only its first untrusted output.
    assertFalse((collector.createOutputInfo(outputs[0] to 0, interval, editor) as JupyterWebOutputInfo.Output).unsafeContentMarker)
    // A null output flushes the gathered scripts.
    assertEquals(listOf("console.log(1)"), (collector.createOutputInfo(null, interval, editor) as JupyterWebOutputInfo.JavaScript).output.toList())
  }

  @Test
  fun `components show untrusted outputs behind a placeholder, in order, and a scheme change reinstalls the page`() {
    val api = JupyterWebOutputApi.get(editor)
    val info = JupyterDataKeyCollector().createOutputInfo(outputs[0] to 0, interval, editor)!!
    val (component, disposable) = api.createComponent(info)
    val manager = api.getOffScreenManager()!!
    val url = manager.browser.cefBrowser.url
    // The page URL carries the socket address and the appearance as encoded query parameters: #
    // becomes %23, so background=%23ffffff is white, and trusted=false because the outputs were
    // read from the file.
    assertTrue(url.startsWith("http://localhost/jupyter/index.html?url=ws%3A%2F%2Flocalhost") && url.endsWith("&background=%23ffffff&dark=false&newUI=true&trusted=false"))
    // Four JCEF handlers are attached to the page's browser client.
    assertEquals(4, manager.browser.jbCefClient.handlers.size)
    // An untrusted output shows a JLabel placeholder as its first child.
    assertTrue((component as JPanel).getComponent(0) is JLabel)
    api.createComponent(JupyterWebOutputInfo.Output("{}", "first", 0, 0, false, "c1"))
    val socket = editor.getUserData(WEB_SOCKET_KEY)!!
    // The page's latest message lists "first" ahead of c3_0, although c3_0 was created earlier.
    assertTrue(Regex("\"first\".*\"c3_0\"") in socket.outgoing.last())
    Disposer.dispose(disposable!!)
    // Disposing the handle sends an update that leaves c3_0 out.
    assertFalse("c3_0" in socket.outgoing.last())
    withScheme(Color.BLACK) {
      // The dark scheme tears down the old page, so its client has no handlers left.
      assertEquals(0, manager.browser.jbCefClient.handlers.size)
      val reinstalled = JupyterWebOutputApi.get(editor)
      reinstalled.createComponent(info)
      assertTrue("dark=true" in reinstalled.getOffScreenManager()!!.browser.cefBrowser.url)
      // The reinstalled page comes with a new socket.
      assertNotSame(socket, editor.getUserData(WEB_SOCKET_KEY))
    }
  }
}
