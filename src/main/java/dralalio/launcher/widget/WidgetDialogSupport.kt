package dralalio.launcher.widget

import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import dralalio.launcher.dialog.DialogContentView

/** The home widget's sizer, as the widget dialogs change it: the host's widget manager. */
fun DialogContentView.getRootSizer(): WidgetManager = launcher.widgetManager

fun WidgetManager.getSizer(): WidgetManager = this

/** Sets the home widget's size mode (0: with margins, 1: the screen's full width) and stores it. */
fun WidgetManager.setHeight(mode: Int) = updateHomeWidgetAlignment(mode)

fun AnimatedVectorDrawableCompat.addCallback(callback: Animatable2Compat.AnimationCallback) = registerAnimationCallback(callback)
