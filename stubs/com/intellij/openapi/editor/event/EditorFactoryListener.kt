// Host stand-in: the IDE's editor factory events.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Editor

class EditorFactoryEvent(val editor: Editor)

interface EditorFactoryListener {
  fun editorCreated(event: EditorFactoryEvent) {}
}
