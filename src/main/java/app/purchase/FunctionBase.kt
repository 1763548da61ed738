package app.purchase

/** A function object with a fixed number of parameters, as Kotlin compiles lambdas (DecorViewProvider). */
typealias FunctionBase<R> = kotlin.jvm.internal.Lambda<R>

/** A function object of no parameters that yields a [T]. */
typealias Action<T> = () -> T
