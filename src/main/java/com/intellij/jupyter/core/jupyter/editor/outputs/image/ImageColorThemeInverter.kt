/*
 * Decodes base64 image outputs and may invert their colors to suit a dark editor scheme. The
 * public entry decodes first, then the private overload picks inversion from invertType. A
 * decoding failure is logged, with severity depending on silent mode, and rethrown.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.image

import com.intellij.jupyter.core.editor.settings.JupyterSettings
import com.intellij.notebooks.visualization.r.inlays.components.ImageInverter
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.JBColor

import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.util.Base64

import javax.imageio.ImageIO

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object ImageColorThemeInverter {
  /**
   * All three must hold: the UI is not bright, the editor scheme is dark, and the user setting to
   * invert images under dark theme is on.
   */
  internal val isDarkEditor: Boolean
    get() {
      return !JBColor.isBright() && EditorColorsManager.getInstance().isDarkEditor && JupyterSettings.getInstance().invertImageOutputsUnderDarkTheme
    }

  fun readImageFromBase64(data: String): BufferedImage {
    // The MIME decoder ignores line separators and other characters outside the base64 alphabet
    // instead of failing on them.
    val bytes = Base64.getMimeDecoder().decode(data)
    return ImageIO.read(ByteArrayInputStream(bytes))
  }

  fun invertImageIfNeeded(data: String, isJupyterSilent: Boolean = false, invertType: ImageInvertType = ImageInvertType.AUTO): BufferedImage {
    try {
      val image = readImageFromBase64(data)
      return invertImageIfNeeded(image, invertType)
    }
    catch (e: IllegalArgumentException) {
      val message = "Attempt to decode image that is not valid base64"
      // Silent-mode failures get only a warning. Otherwise an error is logged with the data
      // shortened to 20 characters.
      if (isJupyterSilent) {
        JupyterImageErrorLogger.logWarn("$message from jupyter silent mode")
      }
      else {
        // Not to print the whole image to the log.
        val stringWithoutImage = StringUtil.shortenTextWithEllipsis(data, 20, 0)
        JupyterImageErrorLogger.logError(e, message, stringWithoutImage)
      }
      // Rethrown after logging so the caller still sees the failure.
      throw e
    }
  }

  private fun invertImageIfNeeded(image: BufferedImage, invertType: ImageInvertType = ImageInvertType.AUTO): BufferedImage {
    val globalScheme = EditorColorsManager.getInstance().globalScheme
    // The inverter is built from the global scheme's current default colors on each call, so a
    // scheme change applies to the next image.
    val imageInverter = ImageInverter(globalScheme.defaultForeground, globalScheme.defaultBackground)

    // The FORCE types ignore the theme. AUTO inverts only in a dark editor and only when the
    // inverter judges the image needs it, so under a bright UI the image is returned unchanged.
    val shouldInvert = when (invertType) {
      ImageInvertType.FORCE_LIGHT -> false
      ImageInvertType.FORCE_DARK -> true
      ImageInvertType.AUTO -> isDarkEditor && imageInverter.shouldInvert(image)
    }

    return if (shouldInvert) imageInverter.invert(image) else image
  }
}
