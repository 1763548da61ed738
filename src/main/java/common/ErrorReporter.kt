package common

typealias ErrorReporter = app.purchase.ErrorReporter
