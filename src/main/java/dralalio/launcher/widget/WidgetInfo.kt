package dralalio.launcher.widget

/** The home page's widget, as HomeScreen names it. */
typealias WidgetInfo = ResizableWidget
