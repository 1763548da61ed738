/*
 * A widget host view that shows a fixed preview background and drops every RemoteViews update it
 * is given.
 */
package dralalio.launcher.widget

import android.annotation.SuppressLint
import android.widget.RemoteViews
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

@SuppressLint("ViewConstructor")
internal class PlaceholderWidgetView(
    launcher: LauncherHost
) : AutoAdvanceWidgetHostView(launcher) {

    init {
        // Lets the view's own onDraw run.
        setWillNotDraw(false)
        setBackgroundResource(R.drawable.widget_preview_background)
    }

    override fun updateAppWidget(remoteViews: RemoteViews?) {}
}
