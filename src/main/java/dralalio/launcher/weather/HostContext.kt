/*
 * Shows hourly forecast rows in a RecyclerView and keeps them in a SortedList ordered by
 * timestamp. updateItems passes a new array to the SortedList, and its callback turns each insert,
 * remove, change and move into the matching adapter notification, so only the affected rows
 * redraw. onCreateViewHolder inflates the layout given to the constructor, and onBindViewHolder
 * fills its time, icon and rain views from the item at that position. Tapping any row calls
 * openForecastPage on the optional WeatherProvider.
 */
package dralalio.launcher.weather

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import dralalio.launcher.R

class HostContext : RecyclerView.Adapter<HostContext.HourlyViewHolder> {
    open class HourlyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = itemView.findViewById(R.id.hourly_time)
        val icon: ImageView = itemView.findViewById(R.id.hourly_icon)
        val subtitle: TextView = itemView.findViewById(R.id.hourly_rain)
    }

    class ForecastItem(
        val timestamp: Long,
        val title: CharSequence,
        val subtitle: CharSequence,
        val icon: Drawable?
    )

    private val layoutResId: Int
    /**
     * Optional receiver of row taps; when it is null, taps do nothing.
     */
    private val listener: WeatherProvider?
    private val items: SortedList<ForecastItem> =
        SortedList<ForecastItem>(ForecastItem::class.java, SortedListCallback())

    constructor(
        layoutResId: Int,
        listener: WeatherProvider?
    ) {
        this.layoutResId = layoutResId
        this.listener = listener
    }

    //вернуть количество элементов
    override fun getItemCount(): Int {
        return items.size()
    }

    //Связывление данных у элемента представления
    //загрузка данных о прогнозе на каждый час
    override fun onBindViewHolder(holder: HourlyViewHolder, position: Int) {
        val item: ForecastItem = items.get(position)
        holder.title.setText(item.title)
        holder.icon.setImageDrawable(item.icon)
        holder.subtitle.setText(item.subtitle)
        // The listener is set again on every bind, which replaces the one the recycled view had
        // for its previous item.
        holder.itemView.setOnClickListener {
            listener?.openForecastPage()
        }
    }

    //создание представления для отображения строк нашего списка
    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): HourlyViewHolder {
        val inflater = LayoutInflater.from(group.context)
        // attachToRoot is false because RecyclerView attaches the returned view itself; the group
        // is passed only so the layout params resolve.
        val view: View = inflater.inflate(layoutResId, group, false) as ViewGroup
        return HourlyViewHolder(view)
    }

    //Изменение list'a с прогнозом
    fun updateItems(forecasts: Array<ForecastItem>) {
        // Passing true lets SortedList sort the given array in place, so callers should not rely
        // on its order afterwards. Rows whose timestamps match old ones are kept and checked for
        // changes instead of being removed and re-added.
        items.replaceAll(forecasts, true)
    }

    inner class SortedListCallback : SortedList.Callback<ForecastItem>() {
        override fun onInserted(position: Int, count: Int) {
            notifyItemRangeInserted(position, count)
        }

        override fun onRemoved(position: Int, count: Int) {
            notifyItemRangeRemoved(position, count)
        }

        override fun onChanged(position: Int, count: Int) {
            notifyItemRangeChanged(position, count)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            notifyItemMoved(fromPosition, toPosition)
        }

        override fun areItemsTheSame(item1: ForecastItem, item2: ForecastItem): Boolean {
            // Identity is the timestamp alone, so two forecasts for the same hour count as one
            // row.
            return item1.timestamp == item2.timestamp
        }

        override fun areContentsTheSame(item1: ForecastItem, item2: ForecastItem): Boolean {
            return item1 == item2
        }

        override fun compare(item1: ForecastItem, item2: ForecastItem): Int {
            // Sorts by ascending timestamp. For example, 3600000 against 7200000 gives a negative
            // result, which puts the earlier hour first.
            return (item1.timestamp - item2.timestamp).toInt()
        }
    }
}
