package app.purchase

import android.content.pm.LauncherActivityInfo

/** A timing curve (the font preview's typing speed). */
typealias EasingInterpolator = android.view.animation.Interpolator

/** An app's name, as the font preview types it. */
class AppLabel(val label: String)

/** The names of the apps, each once, in alphabetical order. */
fun List<LauncherActivityInfo>.collectItems(): List<AppLabel> =
    map { it.label.toString() }.distinct().sorted().map(::AppLabel)
