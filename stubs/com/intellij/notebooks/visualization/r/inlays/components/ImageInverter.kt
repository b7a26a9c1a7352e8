// Notebook framework replacement: decides whether an image output clashes with the editor background and inverts it.
package com.intellij.notebooks.visualization.r.inlays.components

import java.awt.Color
import java.awt.image.BufferedImage

class ImageInverter(foreground: Color, private val background: Color) {
  private fun brightness(rgb: Int) = (299 * (rgb shr 16 and 255) + 587 * (rgb shr 8 and 255) + 114 * (rgb and 255)) / 1000

  /** True when the opaque pixels are on average light against a dark background, or dark against a light one. */
  fun shouldInvert(image: BufferedImage): Boolean {
    val opaque = (0 until image.width).flatMap { x -> (0 until image.height).map { y -> image.getRGB(x, y) } }.filter { it ushr 24 > 127 }
    if (opaque.isEmpty()) return false
    return (opaque.sumOf { brightness(it) } / opaque.size > 127) != (brightness(background.rgb) > 127)
  }

  fun invert(image: BufferedImage): BufferedImage {
    val result = BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_ARGB)
    for (x in 0 until image.width) for (y in 0 until image.height) {
      val rgb = image.getRGB(x, y)
      result.setRGB(x, y, (rgb and 0xFF000000.toInt()) or (rgb.inv() and 0xFFFFFF))
    }
    return result
  }
}
