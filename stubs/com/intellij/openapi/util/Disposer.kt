// Host stand-in: the IDE's Disposer tree, keys and user data holders.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap

object Disposer {
  private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()
  private val disposed = Collections.newSetFromMap(IdentityHashMap<Disposable, Boolean>())

  fun register(parent: Disposable, child: Disposable) {
    // A disposed parent gets the child disposed at once; the IDE throws instead.
    if (synchronized(this) { parent !in disposed && children.getOrPut(parent) { mutableListOf() }.add(child) }) return
    dispose(child)
  }

  fun newDisposable(): Disposable = object : Disposable.Default {}

  @Synchronized fun isDisposed(disposable: Disposable): Boolean = disposable in disposed

  fun dispose(disposable: Disposable) {
    val kids = synchronized(this) {
      if (!disposed.add(disposable)) return
      children.remove(disposable).orEmpty()
    }
    kids.asReversed().forEach(::dispose)
    disposable.dispose()
  }
}

class Key<T>(private val name: String) {
  override fun toString() = name
}

interface UserDataHolder {
  fun <T> getUserData(key: Key<T>): T?
  fun <T> putUserData(key: Key<T>, value: T?)
}

interface UserDataHolderEx : UserDataHolder {
  fun <T : Any> putUserDataIfAbsent(key: Key<T>, value: T): T
}

@Suppress("UNCHECKED_CAST")
open class UserDataHolderBase : UserDataHolderEx {
  private val data = ConcurrentHashMap<Key<*>, Any>()
  override fun <T> getUserData(key: Key<T>): T? = data[key] as T?
  override fun <T> putUserData(key: Key<T>, value: T?) {
    if (value == null) data.remove(key) else data[key] = value
  }
  override fun <T : Any> putUserDataIfAbsent(key: Key<T>, value: T): T = (data.putIfAbsent(key, value) ?: value) as T
}
