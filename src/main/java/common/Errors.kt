package common

/** Logs this expected failure (see [ErrorReporter.logError]). */
fun Throwable.logError() {
    ErrorReporter.logError(this)
}

/** Logs the expected failure [e] (see [ErrorReporter.logError]). */
fun logException(e: Throwable) {
    ErrorReporter.logError(e)
}

/** Reports this error, which points at a bug (see [ErrorReporter.report]). */
fun Throwable.reportError() {
    ErrorReporter.report(this)
}

/** Reports an error that the user is not shown: the launcher carries on as if the action had quietly failed. */
fun hideLauncherException(e: Throwable) {
    ErrorReporter.report(e)
}
