package util

typealias ErrorReporter = app.purchase.ErrorReporter
