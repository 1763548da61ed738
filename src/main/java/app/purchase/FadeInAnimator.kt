package app.purchase

import android.view.View
import android.view.ViewPropertyAnimator
import dralalio.launcher.util.ActivityOptionsHelper

/** Shows this view and fades it in from transparent (see [ActivityOptionsHelper.fadeInAnimator]). */
fun View.fadeInAnimator(): ViewPropertyAnimator = ActivityOptionsHelper.fadeInAnimator(this)
