/*
 * Keeps the size, alignment and flag state of one app widget shown in the home list, and pushes
 * that state to its host view and to the database. bindState loads the stored values, converting
 * height from dp to pixels, and applyProviderInfo adds the provider's minimum resize bounds.
 * updateWidgetSize then turns the width percentage into pixel layout params and reports the size
 * to the widget. Setters that change size or alignment clear sizeApplied, so the next
 * updateWidgetSize call lays the view out again. saveFlags and commitSize write the current values
 * on the IO dispatcher.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import dralalio.launcher.R
import dralalio.launcher.core.Launcher
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.Section
import dralalio.launcher.util.SwitchCaseException
import common.AppInfo
import app.purchase.BadgedDrawable
import app.purchase.ItemInfo
import app.purchase.ItemInfoId
import app.purchase.ScrollItemListener
import common.WidgetHelper
import common.clamp
import common.getColor
import common.getDrawable
import common.logError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs as the profile whose serial number the stored widget holds, falling back to the current
 * process's user when none matches.
 */
class ResizableWidget(launcher: Launcher, widget: Widget) : ItemInfo(
    launcher = launcher,
    userHandle = AppInfo(launcher, ComponentName(widget.packageName, widget.className),
        launcher.userManager.getUserForSerialNumber(widget.user) ?: Process.myUserHandle()),
    itemInfoId = ItemInfoId(widget.id, 1)
) {

    /**
     * Host-side widget id; bindState rejects any Widget whose id differs from this one.
     */
    private var widgetId = widget.widgetId

    val helper = WidgetHelper(userHandle, Section.emptySection)

    var columnSpan = 0
    /**
     * Height in pixels, set from the stored base height or raised to the minimum resize height.
     */
    var height: Int = 0
        private set

    private var baseHeight = 0
    private var minResizeHeight = 0
    private var minResizeWidth = 0
    private var flags = 0
    private var widthPercent = 0
    private var currentWidth = 0
    internal var minHeight = 0
    private var sizeMode = 0
    private var intent: Intent? = null

    /**
     * True once updateWidgetSize has laid out the view for the current values; setAlignStart,
     * setBaseHeight, setWidthPercent and refreshLayout clear it.
     */
    private var sizeApplied = false

    private val density: Float
        get() = context.resources.displayMetrics.density

    init {
        // widgetId was just copied from this same Widget, so the id check in bindState passes
        // here.
        bindState(widget)
    }

    // 0x40 marks a widget aligned to the start edge
    fun setAlignStart(alignStart: Boolean) {
        sizeApplied = false
        flags = if (alignStart) flags or 0x40 else flags and 0x40.inv()
    }

    // The low six bits hold the mode flags
    val isFlagsClear: Boolean
        get() = (flags and 0x3f) == 0

    override val isPersistableFlag: Boolean
        get() = true

    override val isPinnable: Boolean
        get() = true

    override val isSmartSortEnabled: Boolean
        get() = true

    fun getWidthPercent(): Int {
        return widthPercent
    }

    fun hasFlag(flag: Int): Boolean {
        return (flags and flag) == flag
    }

    override fun onOpenUnsupported(host: LauncherHost) {
        host.dialogManager.show { builder ->
            builder.setTitleRes(R.string.remove_widget_confirm)
            builder.setPositiveAction(R.string.action_remove) { _, _ -> host.itemCollection.current.replace(null) } // WidgetManager.onReplaced frees its row and id
        }
    }

    override fun loadIcon(): Drawable? {
        val icon = BadgedDrawable(
            context,
            getDrawable(context, R.drawable.transparent),
            getColor(context, R.color.white),
            getColor(context, R.color.colorPrimary)
        )
        return launcher.iconCache.getBadgedDrawable(icon, userHandle.userHandle)
    }

    override fun open(host: LauncherHost, view: View?, launchSource: ScrollItemListener?, bundle: Bundle?) {
        throw UnsupportedOperationException()
    }

    fun getSizeMode(): Int {
        return sizeMode
    }

    fun setSizeMode(sizeMode: Int) {
        this.sizeMode = sizeMode
    }

    fun getMinHeight(): Int {
        return minHeight
    }

    fun getWidgetId(): Int {
        return widgetId
    }

    fun setWidgetId(widgetId: Int) {
        this.widgetId = widgetId
    }

    private fun setMinResizeHeight(height: Int) {
        minResizeHeight = height
        // Height never falls below the minimum resize height: with a minimum of 300 px and a base
        // of 250 px, height becomes 300.
        this.height = Math.max(height, baseHeight)
    }

    fun bindState(widget: Widget) {
        if (widget.widgetId != widgetId) {
            throw IllegalArgumentException("Widget id doesn't match")
        }
        widthPercent = widget.width
        // Stored heights are in dp; at density 2.75 a stored 200 becomes 550 px, and commitSize
        // divides it back to 200.
        baseHeight = (widget.height * density).toInt()
        flags = widget.flags
        sizeMode = widget.alignment
        bindData(
            id = widget.id,
            label = widget.label,
            title = widget.normalizedLabel,
            icon = null,
            position = 0,
            info = Section.emptySection,
            priority = 0,
            sortOrder = 0
        )
    }

    fun applyProviderInfo(providerInfo: AppWidgetProviderInfo) {
        val res = context.resources
        // Takes the larger of the provider's minimum resize width and the launcher's own floor.
        minResizeWidth = providerInfo.minResizeWidth.coerceAtLeast(
            res.getDimensionPixelSize(R.dimen.widget_min_resize_width))

        setMinResizeHeight(
            providerInfo.minResizeHeight.clamp(
                res.getDimensionPixelSize(R.dimen.widget_min_resize_height),
                res.getDimensionPixelSize(R.dimen.dashboard_max_height)
            ))

        minHeight = providerInfo.minHeight
    }

    fun setFlag(flag: Int, enable: Boolean) {
        // Unlike setAlignStart, this leaves sizeApplied set, so a changed 0x40 bit reaches the
        // view only after refreshLayout or an invalidating updateWidgetSize.
        flags = if (enable) flag or flags else flag.inv() and flags
    }

    fun clampHeight(height: Int): Int {
        return height.clamp(minResizeHeight, context.resources.getDimensionPixelSize(R.dimen.dashboard_max_height))
    }

    fun clearModeFlags() {
        flags = flags and 0x3f.inv()
    }

    fun saveFlags() {
        val id = itemInfoId.itemId
        // Copies the values before launching, so the IO write stores them as they are now and not
        // as later calls change them.
        val flags = flags
        launcher.launch(Dispatchers.IO) { launcher.database.widgetDao().updateFlags(id, flags) }
    }

    fun commitSize() {
        // Width is saved as the percentage and height is converted back to dp, matching what
        // bindState reads.
        val w = widthPercent
        val h = (height / density).toInt()
        val id = itemInfoId.itemId
        launcher.launch(Dispatchers.IO) { launcher.database.widgetDao().updateSize(id, w, h) }
    }

    fun setIntent(intent: Intent) {
        this.intent = intent
    }

    fun getIntent(): Intent? {
        return intent
    }

    fun setBaseHeight(height: Int) {
        baseHeight = height
        // Sets height directly, skipping the minimum resize bound that setMinResizeHeight applies;
        // clampHeight gives a bounded value to pass in.
        this.height = height
        sizeApplied = false
    }

    fun setWidthPercent(w: Int) {
        widthPercent = w
        sizeApplied = false
    }

    /** Applies the committed size and alignment to the widget's view: the home list binds its rows again. */
    fun refreshLayout() {
        sizeApplied = false
        launcher.homeController.refresh()
    }

    fun updateWidgetSize(root: View, hostView: AppWidgetHostView, invalidate: Boolean) {
        // Repeated binds skip the work unless the caller forces it.
        if (sizeApplied && !invalidate) return

        // Before the root is measured its width is zero; returning without setting sizeApplied
        // lets a later call retry.
        if (root.width <= 0) {
            RuntimeException("Root view width is zero. Aborting updating widget size").logError()
            return
        }

        // minResizeWidth and minResizeHeight stay zero until applyProviderInfo runs, so that call
        // must come first or this throws IllegalStateException.
        if (!(minResizeWidth > 0 && minResizeHeight > 0 && root.width > 0 && height > 0)) {
            error("At least one widget dimension is invalid (<= 0): containerWidth=${root.width}, minResizeWidth=${minResizeWidth}, minResizeHeight=${minResizeHeight}, height=${height}")
        }

        // Adds back the margins currently set, so the width is the full slot and not one already
        // shrunk by a previous pass.
        val containerWidth = root.width + (root.layoutParams as ViewGroup.MarginLayoutParams).let { p ->
            p.marginStart + p.marginEnd
        }

        val margins = context.resources.run {
            // Mode 0 uses the same margin on both sides, mode 1 uses none, and any other value
            // throws.
            when (sizeMode) {
                0 -> getDimensionPixelSize(R.dimen.dashboard_widget_margin_left).let { Pair(it, it) }
                1 -> Pair(0, 0)
                else -> throw SwitchCaseException(sizeMode)
            }
        }

        root.layoutParams = (root.layoutParams as ViewGroup.MarginLayoutParams).apply {
            marginStart = margins.first
            marginEnd = margins.second
        }

        val w = (containerWidth - margins.first - margins.second - launcher.layoutConfig.spacing)

        // Example: containerWidth 1080, margins of 32 each and spacing 16 give w = 1000;
        // widthPercent 50 gives 500, and with minResizeWidth 600 the floor min(1000, 600) lifts
        // currentWidth to 600.
        val scaledWidth = (widthPercent / 100.0f * w).toInt()
        currentWidth = scaledWidth.coerceAtLeast(w.coerceAtMost(minResizeWidth))
        // updateAppWidgetSize takes dp, so the pixel sizes are divided by density; the same pair
        // is given as both minimum and maximum.
        val wDp = (currentWidth / density).toInt()
        val hDp = (height / density).toInt()

        // Report the new size to the widget on a later pass of the message loop
        Handler().post {
            hostView.updateAppWidgetSize(null, wDp, hDp, wDp, hDp)
        }

        // Sets gravity within the FrameLayout parent: the start edge when 0x40 is set, otherwise
        // centred.
        val id = if ((flags and 0x40) == 0x40) Gravity.START else Gravity.CENTER_HORIZONTAL
        hostView.layoutParams = FrameLayout.LayoutParams(currentWidth, height, id)
        sizeApplied = true
    }
}
