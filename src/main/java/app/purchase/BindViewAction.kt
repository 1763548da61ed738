/*
 * Binds an action item to a view by doing nothing with either.
 */
package app.purchase

import android.view.View

internal object BindViewAction : (ActionItem, View) -> Unit {
    override fun invoke(item: ActionItem, view: View) {
    }
}
