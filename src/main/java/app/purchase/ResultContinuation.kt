/*
 * Combines a value holder with a Kotlin function over the same R.
 */
package app.purchase

interface ResultContinuation<R> : ValueHolder<R>, kotlin.Function<R>
