package dralalio.launcher.shortcut

import common.ShortcutCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

// Does the pinning work on the IO dispatcher, then acts on its result back in the caller's context.
internal class PinSesameShortcutContinuation(
    val shortcutManager: ShortcutManager,
    val shortcut: SesameShortcut,
    val callback: ShortcutCallback,
    val action: ShortcutAction
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // PinSesameShortcutCoroutine gets this continuation to reach shortcutManager, shortcut,
        // callback and action; execute() runs only after the IO block returns.
        withContext(Dispatchers.IO, PinSesameShortcutCoroutine(this)).execute()
    }
}
