package dralalio.launcher.widget

import dralalio.launcher.dialog.DialogContentView

/** The sizer of the home widget a widget dialog changes: the widget manager of the dialog's host. */
internal fun DialogContentView.getRootSizer(): WidgetManager = launcher.widgetManager

internal fun WidgetManager.getSizer(): WidgetManager = this

/** Sets the home widget's size mode: 0 with side margins, 1 the full width. */
internal fun WidgetManager.setHeight(sizeMode: Int) = updateHomeWidgetAlignment(sizeMode)
