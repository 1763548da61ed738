package app.purchase

/**
 * A function that takes 7 arguments.
 */
public interface SevenArgFunction<in P1, in P2, in P3, in P4, in P5, in P6, in P7, out R> : Function<R>
