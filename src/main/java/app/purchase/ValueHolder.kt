package app.purchase

/** Base of [ResultContinuation] (which has the shape of `kotlin.reflect.KFunction`): a callable giving an [R]. */
typealias ValueHolder<R> = kotlin.reflect.KCallable<R>
