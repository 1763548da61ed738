package app.purchase

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/** The page presenter the look settings page extends (LookSettingsFragment). */
typealias SettingsFragment = PagePresenter

/** The look settings screen, as its page reads the changed keys from it. */
typealias LookSettingsScreenModel = LookSettingsScreen

/** A listener of the item model: the look page's preview follows the items. */
typealias ItemChangeListener = ModelListener

/** An item of the item model. */
typealias ItemBase = ScreenItem

/**
 * The settings keys the look settings screen changed, one at a time: each [add] publishes the key, so the look page's
 * preview follows every change (also a repeated change of one key). Set from the main thread.
 */
class ChangedKeysLiveData<T> : LiveData<T>() {
    private var version = 0
    private val wrappers = HashMap<Any, Observer<T>>()

    fun add(key: T) {
        version++
        value = key
    }

    /**
     * [observer] hears the keys changed from now on, not the last one before it: a page that reopens for a change
     * (the font type) would otherwise hear that change again and reopen without end.
     */
    override fun observeForever(observer: Observer<in T>) {
        val since = version
        val wrapper = Observer<T> { if (version > since) observer.onChanged(it) }
        wrappers[observer] = wrapper
        super.observeForever(wrapper)
    }

    override fun removeObserver(observer: Observer<in T>) {
        val wrapper = wrappers.remove(observer)
        if (wrapper != null) super.removeObserver(wrapper) else super.removeObserver(observer)
    }
}

/** What the look preview shows of its item: nothing special (the item as on the home screen). */
enum class ItemState { NONE }

/** The app the look preview shows: the launcher's own entry of the app list (it is always installed). */
object PreviewApp {
    val componentName = android.content.ComponentName("dralalio.launcher", "dralalio.launcher.ui.HomeActivity")
}

/** Resolves the look preview's theme attributes in a themed context. */
object IconShapeTints {
    private fun resolve(context: android.content.Context, attr: Int): android.util.TypedValue {
        val value = android.util.TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        return value
    }

    /** The resource id that [attr] points at in the theme of [context] (e.g. a colour used as a drawable). */
    fun tintResId(context: android.content.Context, attr: Int): Int = resolve(context, attr).resourceId

    /** The colour of [attr] in the theme of [context]. */
    fun color(context: android.content.Context, attr: Int): Int {
        val array = context.obtainStyledAttributes(intArrayOf(attr))
        try {
            return array.getColor(0, android.graphics.Color.WHITE)
        } finally {
            array.recycle()
        }
    }

    /** The dimension (or plain float) of [attr] in the theme of [context]; 0 when the theme has none. */
    fun dimension(context: android.content.Context, attr: Int): Float {
        val array = context.obtainStyledAttributes(intArrayOf(attr))
        try {
            return if (array.peekValue(0)?.type == android.util.TypedValue.TYPE_DIMENSION) array.getDimension(0, 0f)
            else array.getFloat(0, 0f)
        } finally {
            array.recycle()
        }
    }
}

/**
 * The home-screen cell of the look preview, put into [container] (its former content is removed): the item's icon
 * above its title. A tap runs [onClick].
 */
class PreviewPage(host: dralalio.launcher.core.LauncherHost, onClick: () -> Unit, container: android.view.ViewGroup) {
    val iconView = android.widget.ImageView(container.context).also { host.iconManager.setScaledIconSize(it) }
    val titleView = android.widget.TextView(container.context).apply {
        gravity = android.view.Gravity.CENTER
        maxLines = 1
        ellipsize = android.text.TextUtils.TruncateAt.END
    }
    val view: android.view.View = android.widget.LinearLayout(container.context).apply {
        orientation = android.widget.LinearLayout.VERTICAL
        gravity = android.view.Gravity.CENTER
        addView(iconView)
        addView(titleView)
        setOnClickListener { onClick() }
    }

    init {
        container.removeAllViews()
        container.addView(
            view,
            android.widget.FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER
            )
        )
    }
}

/**
 * The item of the look preview: [item] as a home-screen cell at [position] (state [state], [flags]); with
 * [hideLabels] its title is hidden, as the desktop hides labels.
 */
class LookItem(
    private val host: dralalio.launcher.core.LauncherHost,
    val position: Int,
    val state: ItemState,
    val flags: Int,
    private val item: ScreenItem
) {
    var hideLabels = false

    /** Shows the item in [page]. */
    fun addItem(page: PreviewPage) {
        page.iconView.setImageDrawable(item.icon ?: item.loadIcon())
        page.titleView.text = item.title
        page.titleView.visibility = if (hideLabels) android.view.View.GONE else android.view.View.VISIBLE
        host.iconManager.setScaledIconSize(page.iconView)
    }
}
