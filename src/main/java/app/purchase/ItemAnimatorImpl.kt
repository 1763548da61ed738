package app.purchase

import android.content.Context
import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * Animates the home list's changes with the system's short animation time.
 */
class ItemAnimatorImpl(context: Context) : DefaultItemAnimator() {
    init {
        val duration = context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        addDuration = duration
        removeDuration = duration
        moveDuration = duration
        changeDuration = duration
    }
}
