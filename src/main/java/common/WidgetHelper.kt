package common

import android.content.ComponentName
import dralalio.launcher.scrollbar.Section

/** The provider and scrollbar section of a widget placed on the home screen. */
class WidgetHelper(private val appInfo: AppInfo, val section: Section) {

    fun getProviderComponent(): ComponentName = appInfo.componentName
}
