/*
 * Wraps a search screen as a suspend function that rebuilds the screen's results from the current
 * shared query and its last results.
 */
package app.purchase

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

internal class HsiUpdateContinuation(
    private val screen: SearchScreen,
    private val queryRef: AtomicReference<String?>,
) : suspend (CoroutineScope) -> List<ScrollItemListener>? {

    override suspend fun invoke(scope: CoroutineScope): List<ScrollItemListener>? {
        // The query is read when invoked, not when this object is built; a null query throws here.
        val results = screen.buildResults(queryRef.get()!!, screen.lastResults, scope)
        return results
    }
}
