/*
 * Binds the launcher's header search bar to the header state observed from LauncherHost. Each
 * HeaderState sets the field's text, whether it can be edited, its focus and soft keyboard, and
 * whether the bar is shown. Whether the bar is shown depends on two flags. `active` is true while
 * a state exists, and `overflowing` comes from the recycler's first visible item compared with the
 * state's scroll threshold. A change in either flag runs animateVisibility, which slides the bar
 * in or out. Edits to the text go to the current screen, and the IME search action either runs a
 * "/" command through the settings helper or submits the query.
 */
package dralalio.launcher.ui

import dralalio.launcher.R
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.purchase.HeaderState
import app.purchase.ScreenType
import app.purchase.SearchScreen
import common.ViewUtils
import common.Wallpaper
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.icon.CustomIconSearch
import dralalio.launcher.settings.SecretCommandHelper
import dralalio.launcher.util.AnimationEndListener
import dralalio.launcher.util.ImmersiveModeHelper
import dralalio.launcher.util.Interpolators
import dralalio.launcher.util.LauncherUtil

class SearchBarViewHolder(
    private val activity: HomeActivity,
    launcherCore: LauncherHost,
    private val recyclerView: RecyclerView
) : RecyclerView.OnScrollListener() {
    /**
     * Assigned in init from the constructor parameter of the same name.
     */
    private val launcherCore: LauncherHost

    val container: View
    private val searchField: AppCompatEditText

    /**
     * True while the observed header state is non-null; it is one of the two inputs of
     * isSearchVisible.
     */
    private var active = false
    /**
     * True when the first visible list position is below scrollThreshold; while true, the bar is
     * hidden even if it is active.
     */
    private var overflowing = false
    /**
     * Copied from each state; null turns off hiding the bar by scroll position.
     */
    private var scrollThreshold: Int? = null

    /**
     * Runs the "/"-prefixed commands typed into the search field
     */
    private val settings by lazy { SecretCommandHelper(activity, launcherCore) }

    init {
        this.launcherCore = launcherCore

        container = activity.contentRootView.findViewById(R.id.search_container)
        searchField = activity.contentRootView.findViewById(R.id.search_field)
        searchField.setTypeface(launcherCore.fontManager.fontSet.selectTypeface(true, false))

        launcherCore.header.getState().observe(activity, Observer { state: HeaderState? ->
            onStateChanged(
                state
            )
        })
        // A tap on the bar while its header is not editable (the field lets it through) goes to the current screen
        container.setOnClickListener { launcherCore.homeController.getCurrentScreen().onViewCreated(searchField) }
        // When the field loses focus and is empty, the activity's back handling is called.
        searchField.onFocusChangeListener = View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
            if (!hasFocus && (searchField.text == null || searchField.getText()!!.length == 0)) {
                activity.interceptBack()
            }
        }
        ViewUtils.setOnImeActionListener(searchField, EditorInfo.IME_ACTION_SEARCH) {
            var s = if (searchField.text != null) searchField.getText().toString() else ""
            // Search actions count only on the SEARCH screen; on any other screen the action is
            // ignored.
            if (launcherCore.homeController.getScreenState() != ScreenType.SEARCH) {
                return@setOnImeActionListener
            }
            if (s.isNotEmpty()) {
                // For example, "/abc" passes "abc" to runCommand; if that returns false, the whole
                // text "/abc" still goes to submitQuery as a normal query.
                when (s[0]) {
                    '/' -> if (settings.runCommand(s.substring(1))) {
                        return@setOnImeActionListener
                    }
                }
            }
            launcherCore.homeController.submitQuery(searchField)
        }
        searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable) {
                val s = editable.toString()
                // Text changes can still arrive, for example through setText from a state update,
                // after the activity is destroyed; those are dropped here.
                if (activity.isDestroyed) {
                    return
                }
                val screen = launcherCore.homeController.getCurrentScreen()
                // Only the two search screen types take the typed text; other screens ignore it.
                when (screen.getType()) {
                    ScreenType.SEARCH -> (screen as SearchScreen).setQuery(s)
                    ScreenType.CUSTOM_ICON_SEARCH -> (screen as CustomIconSearch).search(s)
                    else -> {
                    }
                }
            }
        })
    }

    fun applyColors(wallpaper: Wallpaper) {
        ImmersiveModeHelper.tintBackground(wallpaper.primaryColor, searchField)
        searchField.setTextColor(wallpaper.textColor)
        searchField.setHintTextColor(wallpaper.hintColor)
    }

    private fun onStateChanged(state: HeaderState?) {
        if (state != null) {
            if (state.editable) {
                // An editable state only writes text that differs, so a state that echoes what the
                // user typed does not reset the cursor or fire afterTextChanged again.
                if (searchField.text?.toString() != state.text) {
                    searchField.setText(state.text)
                }
            } else {
                searchField.setText(state.text)
            }
        }
        // A null state leaves the field disabled and not clickable.
        searchField.isEnabled = state?.editable ?: false
        searchField.isClickable = state?.editable ?: false
        // The animation runs only when `active` flips, so repeated states with the same presence
        // do not replay it.
        val active = state != null
        if (this.active != active) {
            this.active = active
            animateVisibility()
        }
        if (state?.editable == true) {
            // Focus and the implicit keyboard are requested only when the field does not already
            // have focus.
            if (!searchField.hasFocus()) {
                searchField.requestFocus()
                activity.getInputMethodManager().showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT)
            }
        }
        scrollThreshold = state?.scrollThreshold
        if (scrollThreshold != null) {
            recyclerView.addOnScrollListener(this)
            updateScrollState()
        } else {
            recyclerView.clearOnScrollListeners()
            updateScrollState()
        }
    }

    private fun animateVisibility() {
        activity.refreshBars()
        if (isSearchVisible) {
            // Slides down from above by the container's bottom offset; with a bottom of 120 px it
            // starts at -120 and ends at 0 over 300 ms.
            val t = TranslateAnimation(0f, 0f, -container.bottom.toFloat(), 0f)
            t.duration = 300
            t.interpolator = Interpolators.decelerate()
            container.startAnimation(t)
            container.visibility = View.VISIBLE
            searchField.visibility = View.VISIBLE
        } else if (container.visibility == View.VISIBLE) {
            val t = TranslateAnimation(0f, 0f, 0f, -container.bottom.toFloat())
            t.duration = 250
            t.interpolator = Interpolators.accelerate()
            t.setAnimationListener(object : AnimationEndListener() {
                override fun onAnimationEnd(animation: Animation) {
                    if (!activity.isDestroyed) {
                        container.visibility = View.INVISIBLE
                    }
                }
            })
            container.startAnimation(t)
        }
    }

    private fun updateScrollState() {
        // Needs a LinearLayoutManager. With a threshold of 2, a first visible position of 0 gives
        // true and hides the bar, and a position of 5 gives false.
        val overflowing = scrollThreshold != null && (recyclerView.layoutManager as LinearLayoutManager?)!!.findFirstVisibleItemPosition() < scrollThreshold!!
        if (this.overflowing != overflowing) {
            this.overflowing = overflowing
            animateVisibility()
        }
    }

    /**
     * Runs on every scroll, but updateScrollState animates only when `overflowing` changes.
     */
    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        updateScrollState()
    }

    val isSearchVisible: Boolean
        get() = active && !overflowing

    /**
     * Applies the bar height from densityUtil, then assigns the params back so the new height is
     * laid out.
     */
    fun updateHeight() {
        val density = launcherCore.densityUtil

        (container.layoutParams as ConstraintLayout.LayoutParams).let {
            it.height = density.searchBarHeight
            container.layoutParams = it
        }
    }
}
