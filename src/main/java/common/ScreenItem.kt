package common

typealias ScreenItem = app.purchase.ScreenItem
