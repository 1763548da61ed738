package dralalio.launcher.shortcut

import dralalio.launcher.core.LauncherHost
import dralalio.launcher.ui.BaseActivity
import dralalio.launcher.widget.WidgetPicker

/** The host object of a launcher activity, as AddItemActivity names it. */
internal val BaseActivity.launcherHost: LauncherHost get() = appComponent()

/** The host's widget manager, as AddItemActivity names it. */
internal val LauncherHost.widgetPicker: WidgetPicker get() = widgetHost
