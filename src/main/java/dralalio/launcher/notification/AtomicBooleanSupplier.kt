/*
 * Supplies a new AtomicBoolean, initially false, on every call.
 */
package dralalio.launcher.notification

import java.util.concurrent.atomic.AtomicBoolean

internal object AtomicBooleanSupplier : () -> AtomicBoolean {
    /**
     * Each call returns a distinct instance, so callers never share state.
     */
    override fun invoke(): AtomicBoolean = AtomicBoolean()
}
