package app.purchase;

import java.lang.reflect.Field;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.DebugProbesKt;

/**
 * The Kotlin stdlib's coroutine debug probes and debug metadata for {@link BaseContinuation}: Kotlin code outside the
 * stdlib may not name them (they are internal there), Java may.
 */
final class CoroutineDebug {
    private CoroutineDebug() {}

    /** Tells the coroutine debug agent, where one is installed, that {@code frame} resumes. */
    static void probeCoroutineResumed(Continuation<?> frame) {
        DebugProbesKt.probeCoroutineResumed(frame);
    }

    /** Where {@code continuation} is suspended, from the compiler's debug metadata on its class; null without it. */
    static StackTraceElement getStackTraceElement(Continuation<?> continuation) {
        DebugMetadata metadata = continuation.getClass().getAnnotation(DebugMetadata.class);
        if (metadata == null) return null;
        int label = label(continuation);
        int line = label < 0 || label >= metadata.l().length ? -1 : metadata.l()[label];
        return new StackTraceElement(metadata.c(), metadata.m(), metadata.f(), line);
    }

    /** The suspension point reached last (the compiler's {@code label} field, less one); -1 if none. */
    private static int label(Object continuation) {
        try {
            Field field = continuation.getClass().getDeclaredField("label");
            field.setAccessible(true);
            Object value = field.get(continuation);
            return (value instanceof Integer ? (Integer) value : 0) - 1;
        } catch (Exception e) {
            return -1;
        }
    }
}
