/*
 * Suspendable callback that commits the wrapped widget's size whenever invoked, ignoring the scope
 * it is given.
 */
package dralalio.launcher.settings

import dralalio.launcher.widget.ResizableWidget

import kotlinx.coroutines.CoroutineScope

/** Commits the widget's size. */
internal class CommandCoroutine(
    private val widget: ResizableWidget,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        widget.commitSize()
    }
}
