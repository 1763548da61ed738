/*
 * Declares a five-type-parameter Function subtype that has no invoke method.
 */
package app.purchase

interface QuintFunction<in P1, in P2, in P3, in P4, in P5, out R> : Function<R>
