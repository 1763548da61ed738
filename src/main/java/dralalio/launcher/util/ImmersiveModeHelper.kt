package dralalio.launcher.util

import android.app.Activity
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View

/** Layout direction and system bar state of the launcher window, and view tinting. */
object ImmersiveModeHelper {

    private var rtl = false

    /** Reads the layout direction of [resources]; called when the home activity is created. */
    fun setup(resources: Resources) {
        rtl = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    fun isRtl(): Boolean = rtl

    /**
     * With [lightBars] the system draws light status and navigation bars (dark icons) over the
     * launcher; otherwise the bars keep light icons on the launcher's own bar backgrounds.
     */
    @Suppress("DEPRECATION")
    fun setupBarsOffset(lightBars: Boolean, activity: Activity) {
        val decorView = activity.window.decorView
        val lightFlags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        decorView.systemUiVisibility = if (lightBars) {
            decorView.systemUiVisibility or lightFlags
        } else {
            decorView.systemUiVisibility and lightFlags.inv()
        }
    }

    fun setBackgroundColor(color: Int, view: View) {
        view.setBackgroundColor(color)
    }

    /** Tints the background drawable of [view], keeping its shape. */
    fun tintBackground(color: Int, view: View) {
        view.backgroundTintList = ColorStateList.valueOf(color)
    }

    /** A copy of [drawable] tinted with [color]; [drawable] itself is left as it is. */
    fun tintDrawable(drawable: Drawable, color: Int): Drawable {
        val copy = drawable.constantState?.newDrawable()?.mutate() ?: drawable.mutate()
        copy.setTint(color)
        return copy
    }
}
