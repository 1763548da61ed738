/*
 * Returns the given activity's window decor view, read afresh each time this object is invoked.
 */
package dralalio.launcher.util

import android.app.Activity
import android.view.View
import app.purchase.Action
import app.purchase.FunctionBase

class DecorViewProvider(private val activity: Activity): FunctionBase<View>(0), Action<View> {
    override operator fun invoke(): View = activity.window.decorView
}
