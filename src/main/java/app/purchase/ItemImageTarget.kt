package app.purchase

import android.graphics.drawable.Drawable
import kotlinx.coroutines.Job

/**
 * A view that shows an item's icon, either at once or when its asynchronous load is done.
 */
interface ItemImageTarget {
    /** Shows an icon that was already loaded. */
    fun setDrawable(drawable: Drawable?)

    /** Shows an icon that the job given to [setJob] has just loaded. */
    fun setLoadedDrawable(drawable: Drawable?)

    /** The job loading the icon for this view; a view shows one item, so an earlier load is dropped. */
    fun setJob(job: Job)
}
