/*
 * Wraps an array in an ArrayIterator, exposed as a plain Iterator.
 */
package app.purchase

fun <T> iteratorOf(os: Array<T>): Iterator<T> = ArrayIterator(os)
