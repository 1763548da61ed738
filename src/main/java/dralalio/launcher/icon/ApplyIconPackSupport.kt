package dralalio.launcher.icon

import app.purchase.ThemingManager
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

/** The theme settings of the launcher, as [ApplyIconPackActivity] names them. */
internal val LauncherHost.themes: ThemingManager get() = themingManager

/** The theme of a sheet activity: translucent, with black surfaces when black is the dark theme. */
internal val ThemingManager.sheetStyle: Int
    get() = if (themeResId == R.style.AppTheme_Black) R.style.AppTheme_Sheet_Black else R.style.AppTheme_Sheet

/** What installs an icon pack for the whole launcher: the icon manager. */
internal fun LauncherHost.packInstaller(): IconManager = iconManager
