package dralalio.launcher.icon

import androidx.core.content.ContextCompat
import dralalio.launcher.R
import dralalio.launcher.core.Launcher

/** The icon colours that the Sesame icons (sesame.UriIconProvider) are drawn with. */
class IconSettings(private val launcher: Launcher) {

    /** The colour of each app. */
    val colors = AppColors(launcher)

    /** The colour of the launcher's own glyph icons when no app colour applies. */
    fun getDefaultColor(): Int = ContextCompat.getColor(launcher.context, R.color.sesame_icon_foreground)

    /** The colours of the apps: the dominant colour of each app's icon, as stored with the app (App.icon_color). */
    class AppColors(private val launcher: Launcher) {

        /** The colour of the app [packageName] of the current user; [defaultColor] when it is not stored or its icon has no colour. */
        fun getColorOverride(packageName: String, defaultColor: Int): Int {
            val rows = launcher.database.databaseAccess().queryByKey(packageName, launcher.userInfo.currentSerial())
            return rows.firstOrNull { it.position != 0 }?.position ?: defaultColor
        }
    }
}
