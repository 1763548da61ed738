/*
 * Hosts the launcher's home screen. It inflates the layout, wires up the scrolling page list, its
 * fast scrollbar, the search bar holder and the floating button, and hands lifecycle, back and
 * home-intent events to the presenter. Window insets flow from onApplyWindowInsets into
 * windowMetrics, and applyWindowInsets turns them into guideline offsets, paddings and panel
 * heights. That method waits for the first global layout, which layoutReady records. Status bar
 * hiding is recomputed whenever the hide preference, the purchase state or the fullscreen flag
 * changes. The preference, purchase-model and windowMetrics listeners registered in onCreate are
 * removed in onDestroy.
 */
package dralalio.launcher.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.os.IBinder
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.BootManager
import dralalio.launcher.dialog.SheetMode
import dralalio.launcher.scrollbar.FastScrollbarController
import dralalio.launcher.scrollbar.ScrollbarHandle
import dralalio.launcher.scrollbar.ScrollbarView
import dralalio.launcher.scrollbar.SectionBuilder
import dralalio.launcher.settings.SettingsActivity
import dralalio.launcher.util.ImmersiveModeHelper
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.purchase.DensityUtil
import app.purchase.DrawableTintUtils
import app.purchase.OnboardingViewModel
import common.GestureHelper
import common.HomePresenter
import common.LocaleIntentHelper
import app.purchase.PluginActivity
import app.purchase.PurchaseModel
import common.RangeUtil
import app.purchase.ScrollbarRecyclerController
import common.ShortcutHelper
import common.Wallpaper

class HomeActivity : ImmersiveLauncherActivity(), ViewTreeObserver.OnGlobalLayoutListener,
    View.OnApplyWindowInsetsListener, PurchaseModel.PurchaseListener,
    SharedPreferences.OnSharedPreferenceChangeListener, View.OnLayoutChangeListener {
    /**
     * Created in onCreate and driven from every lifecycle callback below, so it must exist before
     * onStart.
     */
    private lateinit var presenter: HomePresenter
    private lateinit var windowMetrics: DensityUtil
    /**
     * Built at the end of bindViews; scrollbarController is read from it, so bindViews must run
     * first.
     */
    private lateinit var scrollController: ScrollbarRecyclerController
    private lateinit var scrollbarController: FastScrollbarController
    private lateinit var shortcutHelper: ShortcutHelper

    internal lateinit var contentRoot: ViewGroup
    internal lateinit var fab: FloatingActionButton
    private lateinit var topGuideline: Guideline
    private lateinit var bottomGuideline: Guideline
    internal lateinit var slideController: SearchBarViewHolder
    private lateinit var spacerView: View
    private lateinit var bottomPanel: View
    private lateinit var scrollbarView: ScrollbarView
    private lateinit var scrollbarHandle: ScrollbarHandle

    /**
     * Stays false until the first onGlobalLayout. Until then, inset and layout changes are only
     * recorded, not applied to views.
     */
    private var layoutReady: Boolean = false
    /**
     * Tracked from onWindowFocusChanged so that onNewIntent can tell whether the home screen was
     * already in front when home was pressed.
     */
    private var hasWindowFocus: Boolean = false

    fun getScrollController(): ScrollbarRecyclerController = scrollController
    fun getScrollbarController(): FastScrollbarController = scrollbarController
    val contentRootView: ViewGroup get() = contentRoot
    fun getShortcutHelper(): ShortcutHelper = shortcutHelper

    /**
     * peekDecorView does not create the decor view, so this returns null before the decor exists
     * or before it is attached to a window.
     */
    fun getDecorWindowToken(): IBinder? {
        val view = window.peekDecorView()
        return view?.windowToken
    }

    /**
     * Clips the scrollbar view to start at the vertical middle of the search container while
     * search is visible. For example, container.y 40 and height 120 give a clip top of 100. A null
     * rect removes clipping.
     */
    fun updateClipBounds() {
        val rect: Rect? = if (slideController.isSearchVisible) {
            val container = slideController.container
            Rect(0, (container.y + container.height / 2f).toInt(), scrollbarView.width, scrollbarView.height)
        } else {
            null
        }
        scrollbarView.clipBounds = rect
    }

    /**
     * UNSPECIFIED lets the system rotate with the device; NOSENSOR ignores the orientation sensor.
     */
    private fun applyOrientation(rotationEnabled: Boolean) {
        requestedOrientation = if (rotationEnabled) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        }
    }

    private fun updateStatusBarVisibility() {
        // Kotlin's && binds tighter than ||, so the bar hides when fullscreen is on, or when the
        // preference is set and the purchase state is premium. The preference alone is not enough.
        val hide = appComponent().preferences.getBoolean("dralalio.launcher.key.HIDE_STATUS_BAR", false) &&
            appComponent().purchaseModel.getPurchaseState().isPremium() || fullscreen
        setStatusBarHidden(hide)
    }

    override val dialogType: SheetMode get() = SheetMode.HOME

    override fun getContentView(): ViewGroup = contentRoot

    /** Secret command "ibims1toolbar": puts a debug action bar at the top of the home screen (the theme has none). */
    fun enableToolbar() {
        if (supportActionBar != null) return
        val bar = androidx.appcompat.widget.Toolbar(this)
        bar.title = title
        contentRoot.addView(bar, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setSupportActionBar(bar)
    }

    /** The action bar set up by [enableToolbar]. */
    fun toolbar(): androidx.appcompat.app.ActionBar = checkNotNull(supportActionBar) { "enableToolbar() first" }

    /**
     * Both modes draw the layout behind the navigation bar; only fullscreen also hides the bar
     * itself.
     */
    override fun getExtraUiFlags(): Int {
        return if (fullscreen) {
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        }
    }

    /**
     * Back is always consumed. If the superclass does not handle it, the presenter gets it, and
     * the activity is never finished by back from here.
     */
    override fun interceptBack(): Boolean {
        if (super.interceptBack()) return true
        presenter.onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate and setContentView, so it precedes every inflation of this
        // activity's views.
        TypefaceInflaterFactory.install(this) // home's texts in the chosen font, as the settings'
        super.onCreate(savedInstanceState)
        ImmersiveModeHelper.setup(resources)

        val config = Configuration(resources.configuration)

        // The boolean resource decides whether rotation is allowed on this screen configuration.
        applyOrientation(resources.getBoolean(R.bool.sw720))
        // The theme and popup style must be applied before setContentView, or the inflated views
        // would not pick them up.
        setTheme(appComponent().themingManager.themeResId)
        theme.applyStyle(appComponent().themingManager.popupThemeResId, true) // the text mode's colours
        setContentView(R.layout.activity_home)

        presenter = HomePresenter(this, appComponent())
        windowMetrics = appComponent().densityUtil

        // bindViews creates scrollController, which the next line reads, so this order is
        // required.
        bindViews()
        scrollbarController = scrollController.getScrollbar()
        shortcutHelper = ShortcutHelper(appComponent(), this)

        windowMetrics.addListener(scrollbarController, false)

        // The inset, layout-change and global-layout listeners together drive applyWindowInsets;
        // see layoutReady.
        contentRoot.setOnApplyWindowInsetsListener(this)
        contentRoot.addOnLayoutChangeListener(this)
        contentRoot.viewTreeObserver.addOnGlobalLayoutListener(this)

        observeViewModel()
        appComponent().preferences.registerOnSharedPreferenceChangeListener(this)

        appComponent().purchaseModel.addListener(this, false)

        val hostState = appComponent().hostState()
        hostState.attach(appComponent())

        updateStatusBarVisibility()
        presenter.onCreate()
        // recreated during the first start (a rotation, a theme change): the onboarding sheet shows again, the apps
        // already scanned by the boot's onboarding
        if (savedInstanceState != null && BootManager.getBootState(appComponent().preferences) == 0 &&
            appComponent().pendingDialogs.isEmpty()) {
            OnboardingViewModel(appComponent(), true)
        }

        // Whenever a pending plugin activity is posted, it is launched with this activity as
        // context and the home screen then finishes itself.
        appComponent().fabActions.pendingActivity().observe(this, Observer<PluginActivity> { activity ->
            activity.launch(this@HomeActivity)
            finish()
        })
        val intent = intent
        // Handles the Locale/Tasker plugin edit action, but only when the intent's extras are
        // readable according to LocaleIntentHelper.
        if (intent.action == "com.twofortyfouram.locale.intent.action.EDIT_SETTING" &&
            !LocaleIntentHelper.hasUnreadableExtras(intent)) {
            appComponent().localePlugin.handleTaskerEditIntent(this)
        }
    }

    /**
     * The window token may still be null here; onGlobalLayout sets the wallpaper offset again once
     * layout has happened.
     */
    override fun onAttachedToWindow() {
        val token = getDecorWindowToken()
        if (token != null) {
            appComponent().themingManager.setWallpaperOffset(token)
        }
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Resume is dispatched after super.onResume, and pause before super.onPause, so observers
        // see the foreground state only between those two calls.
        appComponent().homeActivityState.onResumed()
        appComponent().activityHost.foregroundState.dispatchResume()
    }

    override fun onPause() {
        appComponent().homeActivityState.onPaused(null)
        appComponent().activityHost.foregroundState.dispatchPause()
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    /**
     * Undoes the registrations made in onCreate, so the preference store, purchase model and
     * windowMetrics stop calling this destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        scrollController.clearAdapter()
        appComponent().preferences.unregisterOnSharedPreferenceChangeListener(this)
        appComponent().purchaseModel.removeListener(this)
        windowMetrics.removeListener(scrollbarController)
        presenter.onDestroy()
    }

    /**
     * Only ACTION_MAIN intents with categories matter. HOME becomes a home-press, LAUNCHER a
     * launcher intent, and intents without categories are ignored.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (Intent.ACTION_MAIN != intent.action) return
        val categories = intent.categories
        if (categories != null) {
            if (categories.contains(Intent.CATEGORY_HOME)) {
                // Tests the flag by masking. For example, flags 0x10400000 include 0x00400000, so
                // the intent counts as brought to front and onHomePressed gets false.
                val broughtToFront =
                    (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                // Only react as a "home pressed while visible" when focused and not just brought to front
                presenter.onHomePressed(this, hasWindowFocus && !broughtToFront)
            } else if (categories.contains(Intent.CATEGORY_LAUNCHER)) {
                presenter.onLauncherIntent()
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        hasWindowFocus = hasFocus
    }

    override fun onPurchaseStateChanged(state: PurchaseModel.PurchaseState) {
        updateStatusBarVisibility()
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        if (key == "dralalio.launcher.key.HIDE_STATUS_BAR") {
            updateStatusBarVisibility()
        }
    }

    /**
     * Removes itself first, so this body runs once, on the first layout pass. layoutReady is set
     * even if the activity is already destroyed.
     */
    override fun onGlobalLayout() {
        contentRoot.viewTreeObserver.removeOnGlobalLayoutListener(this)
        layoutReady = true
        if (isDestroyed) return
        applyWindowInsets()
        val token = getDecorWindowToken()
        if (token != null) {
            appComponent().themingManager.setWallpaperOffset(token)
        }
    }

    override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int,
                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Insets are re-applied only after the first layout, and only when the vertical extent
        // changed; pure horizontal moves are ignored.
        if (!layoutReady) return
        if (oldTop != top || oldBottom != bottom) {
            applyWindowInsets()
        }
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        if (!isDestroyed) {
            // The insets are always stored in windowMetrics, but they are applied to views only if
            // updateInsets reports a change and the first layout has happened.
            if (windowMetrics.updateInsets(insets) && layoutReady) {
                applyWindowInsets()
            }
        }
        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindViews() {
        contentRoot = findViewById(R.id.content_root)
        scrollbarView = contentRoot.findViewById(R.id.scrollbar_view)
        scrollbarHandle = contentRoot.findViewById(R.id.scrollbar_handle)
        val recycler = scrollbarView.findViewById<RecyclerView>(R.id.page_recycler)
        fab = contentRoot.findViewById(R.id.btn_show_settings)
        topGuideline = contentRoot.findViewById(R.id.top_guideline)
        bottomGuideline = contentRoot.findViewById(R.id.bottom_guideline)

        val gestureListener = object : GestureDetector.OnGestureListener {
            override fun onDown(e: MotionEvent): Boolean = false
            override fun onShowPress(e: MotionEvent) {}
            // The tap is reported as handled even when the activity is destroyed and no action
            // runs.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                if (!isDestroyed) {
                    appComponent().fabActions.onFabClick(fab)
                }
                return true
            }
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean = false
            override fun onLongPress(e: MotionEvent) { appComponent().fabActions.onFabLongPress(fab) }
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // Upward fling that is mostly vertical
                if (velocityY < 0 && -velocityY > Math.abs(velocityX) && !isDestroyed) {
                    return appComponent().fabActions.onFabSwipeUp(fab)
                }
                return false
            }
        }
        val gestureHelper = GestureHelper(this, gestureListener)
        gestureHelper.setLongPressEnabled(true)
        // The floating button's touches go through the gesture helper instead of a plain click
        // listener, so tap, long press and swipe up can be told apart.
        fab.setOnTouchListener(TouchForwarder(gestureHelper))

        spacerView = contentRoot.findViewById(R.id.space_view)
        bottomPanel = contentRoot.findViewById(R.id.bottom_panel)
        bindInsetViews(bottomPanel, spacerView)

        // The search bar holder must exist before ScrollbarRecyclerController, which receives it.
        slideController = SearchBarViewHolder(this, appComponent(), recycler)
        scrollController = ScrollbarRecyclerController(appComponent(), recycler, scrollbarView, scrollbarHandle, slideController)
    }

    private fun observeViewModel() {
        val model = appComponent().scrollbarPresenter
        // Null LiveData values are skipped in every observer here, so the views keep their last
        // state.
        model.items.observe(this, Observer<List<SectionBuilder.SectionEntry>> { entries ->
            if (entries != null) { scrollbarController.setSections(entries) }
        })
        model.visible.observe(this, Observer<Boolean> { visible ->
            if (visible != null) { scrollbarController.setForcedVisible(visible) }
        })
        val listeners = appComponent().scrollbarListener
        listeners.bindFab(this, fab)
        // Each new wallpaper recolours the scrollbar handle, the search bar and the floating
        // button.
        appComponent().themingManager.wallpaperLiveData.observe(this, Observer<Wallpaper?> { wp ->
            if (wp != null) {
                scrollbarController.setHandleOffset(wp.primary(), wp.secondary())
                slideController.applyColors(wp)
                appComponent().scrollbarListener.applyWallpaper(fab, wp)
            }
        })
        val layoutSettings = appComponent().layoutSettings
        layoutSettings.gridMode().observe(this, Observer<Boolean> { grid ->
            if (grid != null) { scrollController.setGridMode(grid) }
        })
        layoutSettings.bind(this)
    }

    /**
     * Converts the stored status and navigation bar heights into guideline offsets, list padding
     * and panel sizes, then forces a new layout pass.
     */
    private fun applyWindowInsets() {
        val statusBarHeight = windowMetrics.statusBarHeight()
        val navBarHeight = windowMetrics.navigationBarHeight()
        val topParams = topGuideline.layoutParams as ConstraintLayout.LayoutParams
        // The guideline is reassigned only when the offset differs, which avoids extra layout
        // requests.
        if (topParams.guideBegin != statusBarHeight) {
            topParams.guideBegin = windowMetrics.statusBarHeight()
            topGuideline.layoutParams = topParams
        }
        val bottomParams = bottomGuideline.layoutParams as ConstraintLayout.LayoutParams
        if (bottomParams.guideEnd != navBarHeight) {
            bottomParams.guideEnd = windowMetrics.navigationBarHeight()
            bottomGuideline.layoutParams = bottomParams
        }
        // The minimum panel height is 8 density units above the nav bar. With density 2.75 and a
        // 132 px navigation bar this gives 22 + 132 = 154 px, which RangeUtil.coerce then combines
        // with bottomInsetLimit.
        val panelMinHeight = (windowMetrics.density() * 8f).toInt() + navBarHeight
        val computedPanelHeight = RangeUtil.coerce(panelMinHeight, windowMetrics.bottomInsetLimit())
        // This is 2.5 status bar heights; a 96 px status bar gives 240 px before RangeUtil.coerce
        // is applied with topInsetLimit.
        val spacingLimit = (statusBarHeight * 2.5).toInt()
        val spacingHeight = RangeUtil.coerce(spacingLimit, windowMetrics.topInsetLimit())
        scrollController.setPadding(statusBarHeight, computedPanelHeight)
        val panelParams = bottomPanel.layoutParams
        panelParams.height = spacingHeight
        bottomPanel.layoutParams = panelParams
        // The spacer is shown only when the navigation bar is taller than the navbar_size
        // dimension in pixels, for example on devices with a larger bar.
        val showSpacer = navBarHeight > DrawableTintUtils.dimensionPx(this, R.dimen.navbar_size)
        spacerView.visibility = if (showSpacer) View.VISIBLE else View.GONE
        if (showSpacer) {
            val spacerParams = spacerView.layoutParams
            spacerParams.height = computedPanelHeight
            spacerView.layoutParams = spacerParams
        }
        // The top bar size is 1.5 status bar heights (96 px gives 144), and the bottom size is 0
        // unless the spacer is shown.
        scrollbarView.setBarSizes((statusBarHeight * 1.5f).toInt(), if (showSpacer) computedPanelHeight else 0)
        windowMetrics.setRootHeight(contentRoot.height)
        // updateHeight runs before updateClipBounds, so the clip rect is computed from the search
        // container's updated geometry.
        slideController.updateHeight()
        updateClipBounds()
        contentRoot.requestLayout()
        contentRoot.invalidate()
    }

    private var fullscreen: Boolean = false

    /**
     * Stores the flag that getExtraUiFlags and updateStatusBarVisibility read, then re-applies
     * both the window mode and the status bar state.
     */
    fun setFullscreen(enabled: Boolean) {
        fullscreen = enabled
        setFullscreenMode(enabled)
        updateStatusBarVisibility()
    }

    fun openSettings() {
        // Marks that settings were opened at least once. The flag is only written while it is
        // unset, and apply saves it asynchronously.
        if (!appComponent().preferences.getBoolean("dralalio.launcher.key.SETTINGS_OPENED", false)) {
            val editor = appComponent().preferences.edit()
            editor.putBoolean("dralalio.launcher.key.SETTINGS_OPENED", true)
            editor.apply()
        }
        appComponent().eventLogger.logEvent("hsi_open_settings")
        startActivity(Intent(this, SettingsActivity::class.java))
        // This must follow startActivity directly for the custom open animations to apply to that
        // transition.
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit)
    }
}
