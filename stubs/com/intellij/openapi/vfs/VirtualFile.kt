// Host stand-in: the IDE's virtual files and file system constants.
package com.intellij.openapi.vfs

import java.nio.file.Path

class VirtualFile(val path: Path) {
  /**
   * A name with no dot gives an empty string; the IDE gives null.
   */
  val extension: String get() = path.fileName.toString().substringAfterLast('.', "")
}

object PersistentFSConstants {
  fun getMaxIntellisenseFileSize() = 2_500_000
}
