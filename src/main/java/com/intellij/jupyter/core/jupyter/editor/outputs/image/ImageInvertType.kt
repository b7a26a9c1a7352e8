package com.intellij.jupyter.core.jupyter.editor.outputs.image

/**
 * The image inversion modes: automatic, forced light or forced dark.
 */
enum class ImageInvertType { AUTO, FORCE_LIGHT, FORCE_DARK }
