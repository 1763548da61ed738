package common

typealias ColorHelper = app.purchase.ResourceColors
