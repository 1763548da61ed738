/*
 * Wraps a suspending FlowCollector block in SafeFlow, returned as a Flow.
 */
package app.purchase

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

fun <T> flow(block: suspend FlowCollector<T>.() -> Unit): Flow<T> = SafeFlow(block)
