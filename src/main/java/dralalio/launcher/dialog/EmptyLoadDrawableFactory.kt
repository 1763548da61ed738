package dralalio.launcher.dialog

// Supplies a suspend loader that always yields null.
internal object EmptyLoadDrawableFactory : () -> (suspend () -> Any?) {
    /**
     * Awaiting the loader returns null at once, without suspending.
     */
    override fun invoke(): suspend () -> Any? = { null }
}
