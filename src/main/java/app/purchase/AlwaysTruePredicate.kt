/*
 * A launcher predicate that accepts every launcher, ignoring its argument.
 */
package app.purchase

import dralalio.launcher.core.Launcher

object AlwaysTruePredicate : (Launcher) -> Boolean {
    override fun invoke(launcher: Launcher): Boolean = true
}
