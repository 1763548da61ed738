package app.purchase

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

internal class HsiUpdateContinuation(
    private val screen: SearchScreen,
    private val queryRef: AtomicReference<String?>,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val results: Map<LauncherItemKey, Int?> = screen.buildResultsFor(queryRef.get(), screen.last, scope)
        return results
    }
}
