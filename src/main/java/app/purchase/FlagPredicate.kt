/*
 * Ignores the launcher and returns the current FeatureFlags.enabled value.
 */
package app.purchase

import dralalio.launcher.core.Launcher
import dralalio.launcher.util.FeatureFlags

object FlagPredicate : (Launcher) -> Boolean {
    override fun invoke(launcher: Launcher): Boolean = FeatureFlags.enabled
}
