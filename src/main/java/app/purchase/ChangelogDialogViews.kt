package app.purchase

import android.view.View
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.notification.resolveColor

/** The title view of a prompt dialog (ChangelogColorFilterLauncher tints its animation from its theme). */
val DialogContentView.title: TextView
    get() = rootView.findViewById(R.id.alertTitle)

/** The color that this view's theme gives to the attribute [attr]. */
fun View.colorFromAttr(attr: Int): Int = DrawableTintUtils.resolveColor(context, attr)
