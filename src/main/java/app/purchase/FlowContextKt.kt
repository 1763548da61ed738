/*
 * Moves an upstream flow onto a given coroutine context after rejecting any context that holds a
 * Job. It then takes the lightest route: return the flow as is, fuse the context into it, or wrap
 * it in a channel operator.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.purchase

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.internal.ChannelFlowOperatorImpl
import kotlinx.coroutines.flow.internal.FusibleFlow

private fun requireNoJob(context: CoroutineContext) {
    require(context[Job] == null) { "Flow context cannot contain job in it. Had $context" }
}

/**
 * Applies [context] to an upstream flow.
 *
 * [context] must **not** contain a [Job].
 */
@OptIn(InternalCoroutinesApi::class)
fun <T> Flow<T>.flowOn(context: CoroutineContext): Flow<T> {
    requireNoJob(context)

    return when {
        // An empty context changes nothing, so the same flow object comes back with no added
        // operator or channel.
        context == EmptyCoroutineContext -> this
        // fuse with a preceding fusible flow
        this is FusibleFlow<T> -> fuse(context = context)
        else -> ChannelFlowOperatorImpl(this, context = context)
    }
}
