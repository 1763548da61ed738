/*
 * Abstract base for launcher screen items that hold an id, label, title, icon, layout section,
 * priority and sort order. Subclasses fill these through bindData, and the icon is then either
 * taken from the cache or loaded on a coroutine launched from the launcher and handed to an image
 * target. Equality and hashing use only itemInfoId. The companion returns one of two comparators,
 * chosen by a boolean preference that defaults to true.
 */
package app.purchase

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import common.AppInfo
import dralalio.launcher.R
import dralalio.launcher.core.Launcher
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.scrollbar.Section
import dralalio.launcher.util.ActivityOptionsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Comparator
import java.util.concurrent.atomic.AtomicInteger

abstract class ScreenItem(protected val launcher: Launcher, val userHandle: AppInfo, val itemInfoId: ItemInfoId): ItemDescriptor {
    // Convenience
    val dataId get() = itemInfoId.itemType
    val userName get() = userHandle.label

    open val isPersistableFlag get() = false
    open val isRemovable get() = true
    open val isPinnable get() = false
    open val isDraggable get() = false
    open val isSmartSortEnabled get() = false

    open lateinit var layoutInfo: Section
        protected set

    protected val context: Context = launcher.appContext
        get() = field

    /**
     * label and title are lateinit, so reading them before bindData (including through toString or
     * either comparator) raises UninitializedPropertyAccessException.
     */
    lateinit var label: String
        private set
    lateinit var title: String
        private set
    private var iconHolder: Drawable? = null

    private var lastActionTime:Long = 0

    var position: Int = 0
        private set
    private var loaded: Boolean = false
    /**
     * priority and sortOrder are compared by smartComparator, where higher values sort earlier.
     */
    private val priority = AtomicInteger()
    private val sortOrder = AtomicInteger()

    override val icon: Drawable?
        get() = iconHolder

    open fun setIcon(icon: Drawable?) {
        this.iconHolder = icon
    }

    override val isLoaded: Boolean
        get() = loaded

    open fun setLoaded(loaded: Boolean) {
        this.loaded = (loaded)
    }

    val currentPriority: Int
        get() = priority.get()

    val currentSortOrder: Int
        get() = sortOrder.get()

    fun setPriority(p: Int) {
        priority.set(p)
    }

    // Returns true at most once every 30 minutes
    fun tryUpdateActionTime(time: Long): Boolean {
        // Example: lastActionTime 0 and time 5000 gives true and moves lastActionTime to
        // 1,805,000. A later call with 1,000,000 returns false, and one with 1,805,000 returns
        // true again.
        if (time >= lastActionTime) {
            lastActionTime = time + 1000 * 60 * 30
            return true
        }

        return false
    }

    override val charSequenceTitle: CharSequence
        get() = label

    override val isPersistable: Boolean
        get() = false

    protected fun bindData(id: Int, label: String, title: String, icon: Drawable?, position: Int, info: Section, priority: Int, sortOrder: Int) {
        // The id check runs before any field is written, so a mismatch leaves the item unchanged.
        if (id != itemInfoId.itemId) {
            throw IllegalArgumentException("id doesn't match: $id vs ${itemInfoId.itemId}")
        }

        this.label = label
        this.title = title
        this.position = position
        layoutInfo = info
        this.priority.set(priority)
        this.sortOrder.set(sortOrder)
        setIcon(icon)
        // The item counts as loaded only when a non-null icon was bound, so a null icon leaves the
        // work to loadIconAsync.
        setLoaded(this.icon != null)
    }

    // Allow asynchronous icon load
    suspend fun loadIconAsync(): Drawable? {
        // A cached icon is returned at once, without switching dispatchers.
        if (isLoaded) return icon
        val loadedIcon = withContext(Dispatchers.IO) { loadIcon() }

        setIcon(loadedIcon)
        // The item is marked loaded even when loadIcon returned null, so a null result is not
        // fetched again.
        setLoaded(true)
        return icon
    }

    fun loadIconAsyncInto(iconView: ItemImageTarget) {
        if (isLoaded) {
            iconView.setDrawable(icon)
            return
        }

        // The job is passed to the target through setJob. The isActive check keeps a cancelled job
        // from setting the drawable.
        val job = launcher.launch {
            loadIconAsync()

            if (isActive) {
                iconView.setLoadedDrawable(icon)
            }
        }

        iconView.setJob(job)
    }

    fun persist(): ScreenItem {
        // validate runs before the flag check. With the default isPersistableFlag of false, the
        // call ends in IllegalStateException unless a subclass overrides the flag. On success it
        // returns this for chaining.
        itemInfoId.validate()

        if (!isPersistableFlag) {
            throw IllegalStateException("ItemInfo can only be persisted if isPersistable is set to true")
        }

        return this
    }

    protected fun openRemoveConfirmationDialog(requestCode: Int, callback: (DialogContentView, View) -> Unit) {
        launcher.launch {
            // The icon is awaited before the dialog is shown, so the checkbox icon is the loaded
            // one, or null if loading found none.
            val icon = loadIconAsync()

            launcher.dialogManager.show { it.apply {
                title = label
                setCheckboxIcon(icon, false)

                setMessageRes(requestCode)
                setNegativeButtonRes(R.string.action_remove, callback = callback)

                setNegativeButton(false)
            } }
        }
    }

    protected fun openWithDefaults(host: LauncherHost, listener: ScrollItemListener?) {
        launcher.eventLogger.logActionItemOpened(host, this, listener)
    }

    abstract fun open(host: LauncherHost, view: View? = null, listener: ScrollItemListener? = null,
              options: Bundle? = ActivityOptionsHelper.fromView(view))

    abstract override fun loadIcon(): Drawable?

    open fun onPrepareOpen(host: LauncherHost, rect: Rect?, options: Bundle?) {}
    /**
     * Unless a subclass overrides it, this always raises UnsupportedOperationException.
     */
    open fun onOpenUnsupported(host: LauncherHost): Unit = throw UnsupportedOperationException()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScreenItem) return false
        // Two instances with the same itemInfoId are equal even if their labels or icons differ.
        return itemInfoId == other.itemInfoId
    }

    override fun hashCode(): Int {
        return itemInfoId.hashCode()
    }

    override fun toString(): String {
        return "$label($itemInfoId)"
    }

    companion object {
        private val titleComparator = Comparator<ScreenItem> { o1, o2 ->
            var comp = o1.layoutInfo.compareTo(o2.layoutInfo)
            if (comp != 0) return@Comparator comp

            comp = o1.title.compareTo(o2.title)
            if (comp != 0) return@Comparator comp

            // Final tie-break: the larger itemId sorts first. For ids 3 and 7 with equal section
            // and title, 7 - 3 = 4 is positive, so the item with id 7 comes first.
            o2.itemInfoId.itemId - o1.itemInfoId.itemId
        }

        private val smartComparator = Comparator<ScreenItem> { o1, o2 ->
            var comp = o1.layoutInfo.compareTo(o2.layoutInfo)
            if (comp != 0) return@Comparator comp

            // Example: o1 priority 5 and o2 priority 2 give 2 - 5 = -3, so o1 comes first.
            comp = o2.priority.get() - o1.priority.get()
            if (comp != 0) return@Comparator comp

            comp = o2.sortOrder.get() - o1.sortOrder.get()
            if (comp != 0) return@Comparator comp

            comp = o1.title.compareTo(o2.title)
            if (comp != 0) return@Comparator comp

            o2.itemInfoId.itemId - o1.itemInfoId.itemId
        }

        fun comparatorFor(launcher: Launcher): Comparator<ScreenItem> {
            // A missing preference selects smartComparator.
            return if (launcher.preferences.getBoolean("dralalio.launcher.key.SMART_SORT", true)) {
                smartComparator
            } else {
                titleComparator
            }
        }
    }
}
