package dralalio.launcher.notification

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.purchase.DrawableTintUtils
import app.purchase.HomeAdapter
import com.google.android.material.chip.ChipGroup
import common.ViewUtils

/** Makes one more view of a kind (ChipFactory: one more chip of a notification row). */
fun interface Action<T> {
    fun create(): T
}

/** Adds views made by [factory] to [group], or removes its last children, until it has [count] children. */
internal fun ViewUtils.ensureChildCount(group: ViewGroup, count: Int, factory: Action<out View>) {
    while (group.childCount < count) {
        group.addView(factory.create())
    }
    if (group.childCount > count) {
        group.removeViews(count, group.childCount - count)
    }
}

/** The color the theme attribute [attr] of [context] names. */
internal fun DrawableTintUtils.resolveColor(context: Context, attr: Int): Int {
    val value = TypedValue()
    context.theme.resolveAttribute(attr, value, true)
    return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
}

/** The dimension resource [id] in pixels. */
internal fun DrawableTintUtils.getDimension(context: Context, id: Int): Float = context.resources.getDimension(id)

internal object ViewGroupUtils {
    fun childAt(group: ViewGroup, index: Int): View = group.getChildAt(index)
}

internal object DrawableUtils {
    /** A tinted copy of [drawable] (mutated so other users of the drawable keep their color); null for null. */
    fun tint(drawable: Drawable?, color: Int): Drawable? =
        drawable?.mutate()?.let { DrawableCompat.wrap(it) }?.also { DrawableCompat.setTint(it, color) }
}

internal object ArrayUtils {
    fun <T> asList(array: Array<T>): List<T> = array.asList()
}

// The views of a notification row (HomeAdapter holders) under the names NotificationItem binds them by
internal val HomeAdapter.DetailedToggleViewHolder.titleTextView: TextView get() = getTitleTextView()
internal val HomeAdapter.DetailedToggleViewHolder.subtitleTextView: TextView get() = getSubtitleTextView()
internal val HomeAdapter.DetailedToggleViewHolder.detailTextView: AppCompatTextView get() = getTextView()
/** The header link text; inflated by AppCompat, so an AppCompatTextView (precomputed text is set on it). */
internal val HomeAdapter.DetailedToggleViewHolder.linkTextView: AppCompatTextView get() = getLinkTextView() as AppCompatTextView
internal val HomeAdapter.ChipViewHolder.chipGroup: ChipGroup get() = getChipGroup()
internal val HomeAdapter.ChipViewHolder.chipIcon: ImageView get() = getChipIcon()
