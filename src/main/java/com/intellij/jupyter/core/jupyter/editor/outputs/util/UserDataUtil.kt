/*
 * Removes a user-data entry and disposes its value if it is Disposable; an absent value does
 * nothing.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder

fun <T> UserDataHolder.removeAndDisposeUserData(key: Key<T>) {
  val value = getUserData(key) ?: return
  // Cleared before disposal, so the holder never returns an already disposed value.
  putUserData(key, null)
  if (value is Disposable) Disposer.dispose(value)
}
