/*
 * Base for a state-machine continuation that forms one frame in a chain. Each instance holds the
 * continuation it completes, runs its step through invokeSuspend, and hands the step's outcome up
 * the chain. It also exposes the chain as CoroutineStackFrame links, so debug tooling can read
 * caller frames and stack trace elements.
 */
package app.purchase

import app.purchase.CoroutineDebug.getStackTraceElement
import app.purchase.CoroutineDebug.probeCoroutineResumed
import dralalio.launcher.util.BRException
import dralalio.launcher.util.PVException
import java.io.Serializable
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

abstract class BaseContinuation(val completion: Continuation<Any?>?) :
    Continuation<Any?>, CoroutineStackFrame, Serializable {

  override val callerFrame: CoroutineStackFrame?
    get() = (completion as? CoroutineStackFrame)

  override fun getStackTraceElement(): StackTraceElement? {
    return getStackTraceElement(this)
  }

  @Throws(BRException::class, PVException::class)
  protected abstract fun invokeSuspend(result: Result<Any?>): Any?

  open fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
    throw UnsupportedOperationException("create(Any?;Continuation) has not been overridden")
  }

  protected open fun releaseIntercepted() {
  }

  final override fun resumeWith(result: Result<Any?>) {
    var current = this
    var param = result
    // Walks up the chain in a loop instead of nested resumeWith calls, so long chains of
    // BaseContinuation frames do not deepen the thread stack. The first completion that is not a
    // BaseContinuation is resumed directly, and that ends the walk.
    while (true) {
      probeCoroutineResumed(current)
      val completion = current.completion!!
      val res: Result<Any?> =
          try {
            val outcome = current.invokeSuspend(param)
            // COROUTINE_SUSPENDED means this frame will be resumed later, so nothing is passed
            // upward now.
            if (outcome === COROUTINE_SUSPENDED) return
            Result.success(outcome)
          } catch (exception: Throwable) {
            Result.failure(exception)
          }

      current.releaseIntercepted()
      if (completion is BaseContinuation) {
        current = completion
        param = res
      } else {
        completion.resumeWith(res)
        return
      }
    }
  }

  override fun toString(): String {
    val location: Any = getStackTraceElement() ?: javaClass.name
    return "Continuation at $location"
  }
}
