package shared

typealias ErrorReporter = app.purchase.ErrorReporter
