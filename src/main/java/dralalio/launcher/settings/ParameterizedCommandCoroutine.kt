package dralalio.launcher.settings

import dralalio.launcher.widget.ResizableWidget

import kotlinx.coroutines.CoroutineScope

/** Commits the widget's size and then refreshes its layout. */
internal class ParameterizedCommandCoroutine(
    private val widget: ResizableWidget,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The size is committed before the refresh, so the refresh runs against the committed
        // size.
        widget.commitSize()
        widget.refreshLayout()
    }
}
