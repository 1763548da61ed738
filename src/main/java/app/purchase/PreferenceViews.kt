package app.purchase

import android.animation.StateListAnimator
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import de.Maxr1998.modernpreferences.PreferencesAdapter

/**
 * The list of one settings page: a RecyclerView adapter over modernpreferences' [PreferencesAdapter].
 * Opening a child screen is handed to the [ChildAttachListener] (the page presenter opens it as its own page);
 * the [Listener] hears when the shown screen changes.
 */
class PreferenceViews : RecyclerView.Adapter<PreferencesAdapter.ViewHolder>() {

    /** A child screen was clicked; returns whether this list may show it itself. */
    interface ChildAttachListener {
        fun onChildAttached(group: PreferenceGroup): Boolean
    }

    interface Listener {
        fun onPreferenceChanged(preference: PreferenceGroup, animate: Boolean)
    }

    /** The title of the shown screen: [resId] (-1 if none) or [text]. */
    class Title(@StringRes val resId: Int, val text: CharSequence)

    private val delegate = PreferencesAdapter()
    private var childAttachListener: ChildAttachListener? = null
    private var listener: Listener? = null

    init {
        setHasStableIds(delegate.hasStableIds())
        delegate.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) =
                notifyItemRangeChanged(positionStart, itemCount)
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) =
                notifyItemRangeChanged(positionStart, itemCount, payload)
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) =
                notifyItemRangeInserted(positionStart, itemCount)
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) =
                notifyItemRangeRemoved(positionStart, itemCount)
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                for (i in 0 until itemCount) notifyItemMoved(fromPosition + i, toPosition + i)
            }
        })
        delegate.beforeScreenChangeListener = PreferencesAdapter.BeforeScreenChangeListener { screen ->
            childAttachListener?.onChildAttached(screen) ?: true
        }
        delegate.onScreenChangeListener = PreferencesAdapter.OnScreenChangeListener { screen, subScreen ->
            listener?.onPreferenceChanged(screen, subScreen)
        }
    }

    /** The pressed-state animator of every preference row. */
    var itemAnimator: StateListAnimator?
        get() = delegate.stateListAnimator
        set(value) {
            delegate.stateListAnimator = value
        }

    val currentScreen: PreferenceGroup
        get() = delegate.currentScreen

    val title: Title
        get() = Title(currentScreen.titleRes, currentScreen.title)

    fun setItems(group: PreferenceGroup) {
        delegate.setRootScreen(group)
    }

    fun setRoot(group: PreferenceGroup) = setItems(group)

    fun setChildAttachListener(listener: ChildAttachListener?) {
        childAttachListener = listener
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun attachTo(recyclerView: RecyclerView) {
        recyclerView.adapter = this
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreferencesAdapter.ViewHolder =
        delegate.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: PreferencesAdapter.ViewHolder, position: Int) =
        delegate.onBindViewHolder(holder, position)

    override fun getItemCount(): Int = delegate.itemCount

    override fun getItemId(position: Int): Long = delegate.getItemId(position)

    override fun getItemViewType(position: Int): Int = delegate.getItemViewType(position)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) = delegate.onAttachedToRecyclerView(recyclerView)

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) = delegate.onDetachedFromRecyclerView(recyclerView)
}
