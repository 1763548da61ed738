/*
 * A CoroutineContext with no elements. get finds nothing, fold returns its initial value
 * unchanged, plus returns the other context as it is, and minusKey returns this same object.
 */
package app.purchase

import java.io.Serializable
import kotlin.coroutines.CoroutineContext

object EmptyContext : CoroutineContext, Serializable {
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? = null
    override fun hashCode(): Int = 0
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R = initial
    override fun plus(context: CoroutineContext): CoroutineContext = context
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext = this
    override fun toString(): String = "EmptyCoroutineContext"
}
