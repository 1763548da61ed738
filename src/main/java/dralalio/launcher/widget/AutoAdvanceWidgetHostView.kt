package dralalio.launcher.widget

/** The launcher's AppWidgetHostView (auto-advance, long press): [InsetsListener]. */
typealias AutoAdvanceWidgetHostView = InsetsListener
