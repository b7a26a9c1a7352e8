/*
 * Provides suspend helpers on JupyterNotebookSession that send one kernel request and wait for its
 * reply. Each public helper builds a message with the session id and pairs it with an anonymous
 * JupyterWaiterExecutionCallback. That callback's reply handler completes the deferred it
 * inherits. Both are passed to executeAndWait, which sends the message in a child of the session
 * scope and awaits the deferred under a timeout. A timeout or other error becomes a failed Result,
 * while any other cancellation is rethrown.
 */
package com.intellij.jupyter.core.jupyter.connections.execution.core

import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterCompleteReplyMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterCompleteRequestMessageBuilder
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterExecuteRequestMessageBuilder
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterInterruptRequestMessageBuilder
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterKernelInfoMessageBuilder
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterKernelInfoReplyMessage
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.util.Disposer
import com.intellij.platform.util.coroutines.childScope
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withTimeout

/**
 * Waits up to 10 seconds by default, and wraps the raw reply in JupyterKernelInfoReplyMessage once
 * onKernelInfoReply fires.
 */
suspend fun JupyterNotebookSession.sendKernelInfoRequestAndWaitReply(timeout: Duration = 10.seconds): Result<JupyterKernelInfoReplyMessage> {
  val request = JupyterKernelInfoMessageBuilder(sessionId).build()
  val callback = object : JupyterWaiterExecutionCallback<JupyterKernelInfoReplyMessage>() {
    override fun onKernelInfoReply(message: JupyterMessage) {
      deferred.complete(JupyterKernelInfoReplyMessage(message))
    }
  }
  return executeAndWait(request, callback, timeout)
}

/**
 * The code and cursorPos are passed unchanged to the request builder; the 3-second default is the
 * shortest timeout of these helpers.
 */
suspend fun JupyterNotebookSession.sendCompleteRequestAndWaitReply(
  code: String,
  cursorPos: Int,
  timeout: Duration = 3.seconds
): Result<JupyterCompleteReplyMessage> {
  val request = JupyterCompleteRequestMessageBuilder(code, cursorPos, sessionId).build()
  val callback = object : JupyterWaiterExecutionCallback<JupyterCompleteReplyMessage>() {
    override fun onCompleteReply(message: JupyterMessage) {
      deferred.complete(JupyterCompleteReplyMessage(message))
    }
  }
  return executeAndWait(request, callback, timeout)
}

/**
 * Completes when onExecuteReply fires and returns that raw message, waiting up to one minute by
 * default.
 */
suspend fun JupyterNotebookSession.sendValidateTaskAndWaitReply(code: String = "1091994", timeout: Duration = 1.minutes): Result<JupyterMessage> {
  val request = JupyterExecuteRequestMessageBuilder(code, sessionId, null, true).build()
  val callback = object : JupyterWaiterExecutionCallback<JupyterMessage>() {
    override fun onExecuteReply(message: JupyterMessage) {
      deferred.complete(message)
    }
  }
  return executeAndWait(request, callback, timeout)
}

/**
 * Returns the raw interrupt reply without wrapping it.
 */
suspend fun JupyterNotebookSession.sendInterruptRequestAndWaitReply(timeout: Duration = 10.seconds): Result<JupyterMessage> {
  val request = JupyterInterruptRequestMessageBuilder(sessionId).build()
  val callback = object : JupyterWaiterExecutionCallback<JupyterMessage>() {
    override fun onInterruptReply(message: JupyterMessage) {
      deferred.complete(message)
    }
  }
  return executeAndWait(request, callback, timeout)
}

// Sends the request and waits until the callback completes its deferred; a timeout or other failure is returned as a failed result.
private suspend fun <T> JupyterNotebookSession.executeAndWait(
  request: JupyterMessage,
  callback: JupyterWaiterExecutionCallback<T>,
  timeout: Duration
): Result<T> {
  // As a child of the session scope, cancelling the session also stops the wait; the finally block
  // cancels it so the async job never outlives this call.
  val localScope = scope.childScope("Jupyter notebook session $sessionId")
  return try {
    supervisorScope {
      withTimeout(timeout) {
        // The async runs in localScope rather than under withTimeout, so a timeout cancels only
        // the outer await and leaves the job for the finally block to stop.
        localScope.async {
          val deferred = callback.deferred
          sendMessage(request, callback)
          deferred.await()
        }.await().let { Result.success(it) }
      }
    }
  }
  catch (t: TimeoutCancellationException) {
    // TimeoutCancellationException is a CancellationException, so this catch must come first; it
    // turns a timeout into a failed Result instead of cancelling the caller.
    t.also {
      Disposer.dispose(callback)
      thisLogger().info("Timeout exception $timeout for $request")
    }.let { Result.failure(it) }
  }
  catch (t: CancellationException) {
    // Disposes the callback before rethrowing, so the caller's cancellation still propagates.
    Disposer.dispose(callback)
    thisLogger().debug("Canceled execution of request $request")
    throw t
  }
  catch (t: Throwable) {
    // Errors from sendMessage or the deferred are returned as failures rather than thrown.
    Disposer.dispose(callback)
    Result.failure(t)
  }
  finally {
    localScope.cancel()
  }
}
