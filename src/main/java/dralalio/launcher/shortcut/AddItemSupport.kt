package dralalio.launcher.shortcut

import android.app.Activity
import android.appwidget.AppWidgetProviderInfo
import android.os.Bundle
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.ui.BaseActivity
import dralalio.launcher.widget.WidgetManager
import dralalio.launcher.widget.WidgetPicker

/** The host object of a launcher activity, as AddItemActivity names it. */
internal val BaseActivity.launcherHost: LauncherHost get() = appComponent()

/** The host's widget manager, as AddItemActivity names it. */
internal val LauncherHost.widgetPicker: WidgetPicker get() = widgetHost

/**
 * Binds a widget of [info] and adds it to home, with [options] as its bind options; [checkPrimary]: whether its
 * configuration activity may be started. [callback] hears when it is bound.
 */
internal fun WidgetPicker.configure(info: AppWidgetProviderInfo, activity: Activity?, checkPrimary: Boolean, callback: WidgetManager.Callback?, options: Bundle?) =
    requestCreateWidget(info, activity, checkPrimary, callback = callback, optionsBundle = options)
