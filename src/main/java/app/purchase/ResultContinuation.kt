package app.purchase

interface ResultContinuation<R> : ValueHolder<R>, kotlin.AfM4Tk3uNqTcaGA<R>
