package dralalio.launcher.widget

/** What adds a chosen widget to home (AddItemActivity's name for it): the widget manager. */
typealias WidgetPicker = WidgetManager
