package app.purchase

/**
 * Short messages for an action on an item that could not be carried out: the same messages as
 * [ErrorReporter] (showUnavailable, showNotFound, showError(context, e)).
 */
typealias ErrorToasts = ErrorReporter
