package app.purchase

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/** The drawable resource [res]. */
fun icon(context: Context, res: Int): Drawable? = ContextCompat.getDrawable(context, res)

/** Rows whose layout is a property ([viewType]) rather than a function. */
object SortedItemList {
    interface Item<T> : SortedItems.Item<T> {
        val viewType: Int

        override fun viewType(): Int = viewType

        override fun areContentsTheSame(other: T): Boolean
    }
}
