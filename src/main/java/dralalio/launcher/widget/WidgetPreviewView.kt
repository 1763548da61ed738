/*
 * Host view for widget previews that draws a popup background and ignores RemoteViews updates.
 */
package dralalio.launcher.widget

import android.annotation.SuppressLint
import android.widget.RemoteViews
import dralalio.launcher.R

@SuppressLint("ViewConstructor")
class WidgetPreviewView(core: dralalio.launcher.core.LauncherHost) : AutoAdvanceWidgetHostView(core) {

    init {
        setWillNotDraw(false)
        setBackgroundResource(R.drawable.bg_popup)
    }

    /**
     * Discards every RemoteViews update.
     */
    override fun updateAppWidget(remoteViews: RemoteViews?) = Unit
}
