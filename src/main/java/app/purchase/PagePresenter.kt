/*
 * Presents one settings page. It inflates a layout into the host's root view, fills a RecyclerView
 * with PreferenceViews for the entry's PreferenceGroup, and sets up the title, header clipping and
 * insets. Navigation runs through PageEntry chains. When a child group attaches, onChildAttached
 * asks the host's viewModel to open a new entry whose parent is this one, and openEntry goes back
 * to that parent. The view is added to the container during construction. animateOut should be the
 * last call, because it detaches the listener and, once the animation ends, removes the view.
 */
package app.purchase

import android.animation.AnimatorInflater
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.settings.SettingsScreen
import dralalio.launcher.ui.MotionLayoutRubberBandChild
import dralalio.launcher.ui.RubberBandLayout
import dralalio.launcher.util.ActivityOptionsHelper

open class PagePresenter(
    private val host: SettingsScreen,
    private val entry: PageEntry,
    @LayoutRes private val layout: Int = R.layout.preferences_page_layout,
    noHeader: Boolean = false
) : PreferenceViews.ChildAttachListener {

    private val pageInfo: LauncherHost = host.getAppComponent()
    private val context: Context = pageInfo.context
    private val container: ViewGroup = host.rootView
    /**
     * Inflated with attachToRoot false so the container's layout params apply, then added by hand.
     * The page is therefore on screen as soon as the constructor runs.
     */
    private val rootView: ViewGroup =
        host.activity.layoutInflater.inflate(layout, container, false).also { container.addView(it) } as ViewGroup
    private val adapter: PreferenceViews
    private val recyclerView: RecyclerView

    init {
        val adapter = PreferenceViews()
        adapter.setItems(entry.request)
        adapter.itemAnimator = AnimatorInflater.loadStateListAnimator(
            context,
            R.animator.purchase_preference_ripple
        )
        // Registers this presenter so taps on child groups reach onChildAttached.
        adapter.setChildAttachListener(this)
        this.adapter = adapter

        recyclerView = rootView.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter

            // Clip the list below the middle of the header and push its content under it
            fun setupClip(height: Int) {
                // Example: a 200 px header puts the clip top at 100 px and adds 200 px to the top
                // padding, so the first item starts under the header. Width is read when this
                // runs. The padding adds to the current value each call, which is why it runs only
                // once per path below.
                clipBounds = Rect(0, (height / 2f).toInt(), width, Int.MAX_VALUE)
                setPadding(paddingLeft, height + paddingTop, paddingRight, paddingBottom)
                scrollToPosition(0)
            }

            // Header height is only valid after layout. Otherwise the one-shot listener waits for
            // the next layout and removes itself, so the padding is not added again on later
            // layouts.
            if (isAttachedToWindow && !isLayoutRequested) {
                getHeaderView()?.also { setupClip(it.height) }
            } else {
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        v.removeOnLayoutChangeListener(this)
                        getHeaderView()?.also { setupClip(it.height) }
                    }
                })
            }
        }
        // The header container is optional in the layout and is hidden on the root page.
        rootView.findViewById<View>(R.id.page_header_container)?.run {
            isVisible = !noHeader
        }
        val titleView = rootView.findViewById<TextView>(R.id.page_title)
        titleView.setText(
            adapter.title.let {
                // A resId of -1 means there is no string resource, so the literal text is used
                // instead.
                if (it.resId != -1) {
                    titleView.context.getString(it.resId)
                } else {
                    // the root page (noHeader) has no title; every other page must have one
                    if (it.text.isEmpty() && !noHeader) throw IllegalStateException()
                    it.text
                }
            }
        )
        rootView.findViewById<MotionLayoutRubberBandChild>(R.id.motion_layout_purchase_preference_page).run {
            // On each insets pass, only the top padding is replaced with the system window top
            // inset, and the other sides are kept.
            applyInsetsListener { view, insets, _, _ ->
                view.setPadding(
                    view.paddingLeft,
                    insets.systemWindowInsetTop,
                    view.paddingRight,
                    view.paddingBottom
                )
            }

            rubberBandLayout = rootView.findViewById<RubberBandLayout>(R.id.rubber_band_detector)
        }
    }

    protected fun getPageInfo(): LauncherHost {
        return pageInfo
    }

    protected fun getRootView(): ViewGroup {
        return rootView
    }

    /**
     * Subclasses may return a different header. A null result skips the clip setup entirely.
     */
    protected open fun getHeaderView(): View? {
        return rootView.findViewById(R.id.current_favorites_header)
    }

    /**
     * Returns false on the root page (no parent), so the caller can handle going back itself.
     */
    open fun openEntry(): Boolean {
        val parent = entry.parent ?: return false
        host.viewModel.openPage(parent)
        return true
    }

    open fun reload() {
        entry.holder.onAttach()
    }

    fun animateIn() {
        val view = rootView
        view.alpha = 0f
        // The page starts transparent and slightly shrunk. Its 175 ms start delay equals
        // animateOut's duration, so a page entering while another exits grows in as the old one
        // finishes.
        view.scaleX = 0.9345794f
        view.scaleY = 0.9345794f
        view.animate().alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .setStartDelay(175L)
            .setDuration(175L)
            .setInterpolator(ActivityOptionsHelper.Interpolators.enterInterpolator())
            .withLayer()
    }

    /**
     * Always returns false. When the child holder is missing, the error is reported and no page
     * opens.
     */
    override fun onChildAttached(group: PreferenceGroup): Boolean {
        val holder = entry.holder.findChildByKey(group.key) ?: let {
            ErrorReporter.report(
                IllegalStateException("Children ${group.key} not found in parent ${entry.request.key}")
            )
            return false
        }
        host.viewModel.openPage(PageEntry(holder, group, entry))
        return false
    }

    protected fun getHost(): SettingsScreen {
        return host
    }

    open fun animateOut() {
        // Detaching first stops taps during the exit animation from opening child pages. The end
        // action then drops the adapter and removes the view.
        adapter.setChildAttachListener(null)
        rootView.animate().scaleX(0.9345794f)
            .scaleY(0.9345794f)
            .alpha(0f)
            .setDuration(175L)
            .setInterpolator(ActivityOptionsHelper.Interpolators.exitInterpolator())
            .setStartDelay(0L)
            .withEndAction(Runnable {
                recyclerView.adapter = null
                container.removeView(rootView)
            })
    }

    /**
     * Linked list from a page back to the root, where parent is null only at the root.
     */
    class PageEntry(
        val holder: BaseSettingsPreference,
        val request: PreferenceGroup,
        val parent: PageEntry? = null
    )

    companion object
}
