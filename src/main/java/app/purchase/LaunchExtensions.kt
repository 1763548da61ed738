package app.purchase

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View

/** The bounds of this view on the screen, handed to a started activity as its source bounds (launch animation). */
fun View.boundsOnScreen(): Rect {
    val location = IntArray(2)
    getLocationOnScreen(location)
    return Rect(location[0], location[1], location[0] + width, location[1] + height)
}

/** Readies an intent that the launcher (not an activity of the target's task) starts: it gets a task of its own. */
fun Intent.prepareForLaunch(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

/** Starts the activity of [intent] with the launch [options] (see ActivityOptionsHelper). */
fun Context.launchActivity(intent: Intent, options: Bundle?) {
    startActivity(intent, options)
}
