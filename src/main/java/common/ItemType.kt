package common

/** What kind of home item a row stands for: [app.purchase.ClockType.NONE] for a plain item row, WIDGET for a widget. */
typealias ItemType = app.purchase.ClockType
