package app.purchase

/**
 * Two-argument function; its instances also count as a plain Function<R>.
 */
public fun interface BinaryFunction<P1, P2, R> : Function<R> {
   public fun apply(p1: P1, p2: P2): R

   /** [apply] under the name SeekBarUtils calls. */
   public fun apply2(p1: P1, p2: P2): R = apply(p1, p2)
}
