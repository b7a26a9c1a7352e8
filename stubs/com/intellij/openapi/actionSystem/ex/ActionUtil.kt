// Host stand-in: the IDE's action presentation keys.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.util.Key

object ActionUtil {
  val SHOW_TEXT_IN_TOOLBAR = Key<Boolean>("SHOW_TEXT_IN_TOOLBAR")
  val USE_SMALL_FONT_IN_TOOLBAR = Key<Boolean>("USE_SMALL_FONT_IN_TOOLBAR")
}
