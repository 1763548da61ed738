package dralalio.launcher.widget

import dralalio.launcher.core.LauncherHost

/**
 * Has the home widget tell its provider its size again: [ResizableWidget.updateWidgetSize] reports it when home binds
 * the widget next. BootManager runs it after an upgrade from a version that did not report the sizes.
 */
class WidgetUpdater {

    fun updateWidgets(host: LauncherHost) {
        host.itemCollection.current.item?.refreshLayout()
    }
}
