package app.purchase

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.AppContext
import dralalio.launcher.util.SwitchCaseException
import java.text.DecimalFormat
import kotlin.math.max
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Adapter for a sorted list of mixed rows, where each item's viewType is a layout resource id that
 * createViewHolder turns into the matching view holder.
 */
class ProLockedAdapter(private val host: AppContext) : BaseItemAdapter<ProLockedAdapter.ProLockedItem>(ProLockedItem::class.java) {
    val context: Context = host.context

    private fun sortedItems(): SortedItems<ProLockedItem> = items

    /**
     * Replaces the whole list in one call; the sorted list orders the new items by their order
     * value.
     */
    fun submitItems(items: List<ProLockedItem>) {
        sortedItems().replaceAll(items)
    }

    /**
     * viewType is the layout id from the item, so each item class must return one of these four
     * layouts or binding fails with SwitchCaseException.
     */
    override fun createViewHolder(itemView: View, viewType: Int) = when (viewType) {
        R.layout.l_pro_locked_title_header -> HeaderViewHolder(itemView)
        R.layout.l_pro_locked_title_textarea -> KindViewHolder(itemView)
        R.layout.l_pro_locked_benefit -> ActionViewHolder(itemView)
        R.layout.l_pro_locked_benefit_promo -> PromotionViewHolder(itemView)
        else -> throw SwitchCaseException(viewType)
    }

    /**
     * Position in the list comes only from order: rows with a lower order sort first, and two
     * items with equal order compare as equal.
     */
    abstract class ProLockedItem(private val order: Int) : SortedItemList.Item<ProLockedItem> {
        override val viewType = R.layout.l_pro_locked_item
        override fun areContentsTheSame(other: ProLockedItem): Boolean = true
        override fun compareTo(other: ProLockedItem) = order.compareTo(other.order)
    }

    /**
     * A header counts as the same item as another header only when both titles are equal.
     */
    class HeaderItem(order: Int, val title: CharSequence) : ProLockedItem(order) {
        override val viewType = R.layout.l_pro_locked_title_header
        override fun areItemsTheSame(other: ProLockedItem) = other is HeaderItem && other.title == title
    }

    /**
     * Identity needs both the title and the kind to match, so changing either one is treated as a
     * different row.
     */
    class KindedTextItem(order: Int, val title: CharSequence, val kind: PromoKind) : ProLockedItem(order) {
        override val viewType = R.layout.l_pro_locked_title_textarea
        override fun areItemsTheSame(other: ProLockedItem) = other is KindedTextItem && other.title == title && kind == other.kind
    }

    class ActionItem(order: Int, val title: CharSequence, val action: (View) -> Unit) : ProLockedItem(order) {
        override val viewType = R.layout.l_pro_locked_benefit
        override fun areItemsTheSame(other: ProLockedItem) = other is KindedTextItem && other.title == title
    }

    /**
     * endTime is compared with System.currentTimeMillis, so it is an epoch time in milliseconds;
     * any two PromotionItems count as the same item.
     */
    class PromotionItem(order: Int, val title: CharSequence, val icon: Drawable, val endTime: Long) : ProLockedItem(order) {
        override val viewType = R.layout.l_pro_locked_benefit_promo
        override fun areItemsTheSame(other: ProLockedItem) = other is PromotionItem
    }

    inner class HeaderViewHolder(itemView: View) : BaseItemViewHolder<HeaderItem>(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.title)

        override fun bind(item: HeaderItem) {
            titleView.text = item.title
        }
    }

    inner class KindViewHolder(itemView: View) : BaseItemViewHolder<KindedTextItem>(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.title)
        private val iconView: ImageView = itemView.findViewById(R.id.image)

        override fun bind(item: KindedTextItem) {
            titleView.text = item.title
            // Each kind picks its own icon, which is loaded through icon(context, id) for the
            // current context.
            val icon = when (item.kind) {
                PromoKind.INFO -> dralalio.launcher.R.drawable.ic_info_24dp
                PromoKind.WIP -> dralalio.launcher.R.drawable.ic_development_24dp
                PromoKind.BENEFIT -> dralalio.launcher.R.drawable.ic_plus_24dp
                else -> throw SwitchCaseException(item.kind)
            }
            iconView.setImageDrawable(icon(context, icon))
        }
    }

    inner class ActionViewHolder(itemView: View) : BaseItemViewHolder<ActionItem>(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.title)

        /**
         * The click listener is registered once per holder instead of on every bind, and it calls
         * the action of whatever item is bound when the click happens.
         */
        init {
            val iconView: ImageView = itemView.findViewById(R.id.image)
            setActionClick(this, itemView) { item, view -> item.action(view) }
            titleView.paintFlags = titleView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }

        override fun bind(item: ActionItem) {
            titleView.text = item.title
        }
    }

    inner class PromotionViewHolder(itemView: View) : BaseItemViewHolder<PromotionItem>(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.promo_title)
        private val timerView: TextView = itemView.findViewById(R.id.timer)
        private val iconView: ImageView = itemView.findViewById(R.id.promo_icon)
        /**
         * Holds the running countdown for the item this holder last bound; it is replaced on every
         * bind.
         */
        private var timerJob: Job? = null

        override fun bind(item: PromotionItem) {
            titleView.text = item.title
            iconView.setImageDrawable(item.icon)
            startUpdateTimerText(item.endTime)
        }

        private fun startUpdateTimerText(endTime: Long) {
            // A recycled holder may still be counting down for its previous item, so that job is
            // cancelled first to keep two timers from writing to timerView.
            timerJob?.cancel()
            timerJob = host.launch {
                while (true) {
                    // resync with the clock every 100 ticks
                    var timeLeft = max((endTime - System.currentTimeMillis()) / 1000, 0)

                    // The loop counts down one second per step from its own value, and every 100
                    // steps the outer loop reads the clock again to correct drift from delay.
                    repeat(100) {
                        val nf = DecimalFormat("00")
                        val sec = timeLeft % 60
                        val min = timeLeft / 60 % 60
                        val hrs_day = timeLeft / (60 * 60) % 24
                        val day = timeLeft / (60 * 60 * 24)
                        // Example: 273784 s gives day 3, hrs_day 4, min 3, sec 4, so hrs is 76
                        // and, because day is not above 3, the text is 76:03:04; from 4 days on,
                        // the text is DD:HH:MM:SS instead.
                        val hrs = 24 * day + hrs_day
                        val timer_text = if (day > 3) "${nf.format(day)}:${nf.format(hrs_day)}:${nf.format(min)}:${nf.format(sec)}" else "${nf.format(hrs)}:${nf.format(min)}:${nf.format(sec)}"
                        timerView.text = context.getString(R.string.time_left, timer_text)
                        // The coroutine ends only after the zero time has been shown.
                        if (timeLeft == 0L) return@launch
                        delay(1000)
                        timeLeft -= 1
                    }
                }
            }
        }
    }

    /**
     * Chooses the icon that KindViewHolder shows next to a KindedTextItem.
     */
    enum class PromoKind {
        BENEFIT,
        INFO,
        WIP,
    }
}
