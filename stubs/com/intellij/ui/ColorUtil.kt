// Host stand-in: the IDE's UI colours and look-and-feel flags (the look follows the editor scheme).
package com.intellij.ui

import com.intellij.openapi.editor.colors.EditorColorsManager
import java.awt.Color

object ColorUtil {
  fun toHtmlColor(color: Color) = "#%02x%02x%02x".format(color.red, color.green, color.blue)
}

object JBColor {
  fun isBright() = !EditorColorsManager.getInstance().isDarkEditor
}

object NewUiValue {
  fun isEnabled() = true
}
