/*
 * Raises the size limits for Jupyter notebook files. getLimits builds an ExtensionSizeLimitInfo
 * where the content, intellisense and preview limits are each at least 300 MiB, or the platform
 * default if that is larger, while the abort-load limit is exactly 300 MiB.
 */
package com.intellij.jupyter.core.core.impl.file.singleFile

import com.intellij.notebooks.jupyter.core.jupyter.JupyterFileType
import com.intellij.openapi.vfs.PersistentFSConstants
import com.intellij.openapi.vfs.limits.ExtensionSizeLimitInfo
import com.intellij.openapi.vfs.limits.FileSizeLimit
import kotlin.math.max

class JupyterFileSizeLimit : FileSizeLimit {
  companion object {
    /**
     * 300 * 1024 * 1024 = 314,572,800 bytes, which still fits in an Int.
     */
    private const val JUPYTER_FILE_SIZE_LIMIT: Int = 300 * 1024 * 1024
  }

  override val acceptableExtensions: List<String> = listOf(JupyterFileType.defaultExtension)

  override fun getLimits(): ExtensionSizeLimitInfo = ExtensionSizeLimitInfo(
    //content load limit
    max(JUPYTER_FILE_SIZE_LIMIT, FileSizeLimit.defaultContentLoadLimit),

    //intellisense file size
    max(JUPYTER_FILE_SIZE_LIMIT, PersistentFSConstants.getMaxIntellisenseFileSize()),

    //preview file size
    max(JUPYTER_FILE_SIZE_LIMIT, FileSizeLimit.defaultPreviewLimit),

    //abort load file size
    JUPYTER_FILE_SIZE_LIMIT
  )
}
