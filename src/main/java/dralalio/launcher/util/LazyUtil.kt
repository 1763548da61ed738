package dralalio.launcher.util

/** Lazily computed values (kotlin [lazy]) under the names the launcher's code uses. */
object LazyUtil {

    /** Computed once, on first use, safely from any thread. */
    fun <T> lazy(initializer: () -> T): Lazy<T> = kotlin.lazy(initializer)

    /** Computed once, on first use; only for values used from one thread (the main thread). */
    fun <T> lazyUnsafe(initializer: () -> T): Lazy<T> = kotlin.lazy(LazyThreadSafetyMode.NONE, initializer)
}
