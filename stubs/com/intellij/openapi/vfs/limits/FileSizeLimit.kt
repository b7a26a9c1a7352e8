// Host stand-in: the IDE's per-extension file size limits.
package com.intellij.openapi.vfs.limits

class ExtensionSizeLimitInfo(val content: Int, val intellijSense: Int, val preview: Int, val abortLoad: Int)

interface FileSizeLimit {
  val acceptableExtensions: List<String>
  fun getLimits(): ExtensionSizeLimitInfo

  companion object {
    const val defaultContentLoadLimit = 20 * 1024 * 1024
    const val defaultPreviewLimit = 128 * 1024
  }
}
