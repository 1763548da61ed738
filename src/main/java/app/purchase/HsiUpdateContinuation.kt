package app.purchase

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

internal class HsiUpdateContinuation(
    private val screen: SearchScreen,
    private val queryRef: AtomicReference<String?>,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val results = screen.buildResults(queryRef.get()!!, screen.lastResults, scope)
        return results
    }
}
