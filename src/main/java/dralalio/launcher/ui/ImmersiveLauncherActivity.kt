/*
 * Hides and shows the status bar through the decor view's system UI flags, and keeps a top bar
 * view in step with it. applySystemUiFlags is the only place that writes the FULLSCREEN bit. It
 * runs from onCreate, focus changes, the public switches and the delayed job from
 * hideSystemUiSoon. onSystemUiVisibilityChange records what the system reports in systemUiVisible,
 * which decides whether later writes happen. It also schedules or cancels the delayed hide, slides
 * the top bar, and passes the flags on to registered listeners.
 */
package dralalio.launcher.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.ImmersiveModeHelper
import dralalio.launcher.util.Interpolators
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.core.content.ContextCompat
import lib.ResourceResolver

abstract class ImmersiveLauncherActivity : BaseActivity(), View.OnSystemUiVisibilityChangeListener {
	companion object
	{
	}

	/**
	 * Stays 0 in this class; a subclass adds flags by overriding getExtraUiFlags, and
	 * applySystemUiFlags ORs them into every write.
	 */
	private var extraUiFlags = 0;
	private val listeners = ArrayList<View.OnSystemUiVisibilityChangeListener>();
	/**
	 * The pending delayed hide; cancelHideSystemUi cancels it, and the job clears this field
	 * itself once it has run.
	 */
	private var hideJob: Job? = null
	/**
	 * Mirrors the last reported state: true while the status bar shows. It starts false, so the
	 * first write in onCreate has to be forced.
	 */
	private var systemUiVisible = false;
	private var immersive = true;

	private var topBar: View? = null
	/**
	 * When true, ImmersiveModeHelper moves the bars, so this class neither paints bar backgrounds
	 * nor slides topBar.
	 */
	private var barAnimated = false

	/**
	 * Restarts a 4 second timer so only one hide is pending; the job hides nothing if immersive
	 * mode was switched off during the wait.
	 */
	private fun hideSystemUiSoon()
	{
		cancelHideSystemUi();
		hideJob = launch {
			delay(4000L);
			if (isImmersiveMode())
				applySystemUiFlags(true, false)

			hideJob = null;
		}
	}

	/**
	 * enabled true sets FULLSCREEN and false clears it. Unless forced, it writes only when the
	 * target differs from the reported state. With systemUiVisible true and enabled true it hides
	 * the bar; with systemUiVisible false and enabled true it does nothing.
	 */
	private fun applySystemUiFlags(enabled: Boolean, force: Boolean)
	{
		if (systemUiVisible == enabled || force)
		{
			val decorView = window.decorView;
			var systemUiVisibility = decorView.systemUiVisibility;

			// The layout, immersive and extra flags are ORed in on every write, so nothing here
			// ever clears them.
			systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE or getExtraUiFlags();
			decorView.systemUiVisibility =
				if (enabled)
					(systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN)
				else
					(systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN.inv());
		}
	}

	private fun cancelHideSystemUi()
	{
		hideJob?.cancel()
	}

	open fun getExtraUiFlags(): Int
	{
		return extraUiFlags;
	}

	fun applySystemUiIfImmersive(enabled: Boolean, force: Boolean)
	{
		if (immersive) applySystemUiFlags(enabled, force);
	}

	fun showBars(topBar: View, bottomBar: View)
	{
		this.topBar = topBar
		// Animated only when the feature flag and the theme's lightSystemBars attribute are both
		// true.
		this.barAnimated = FeatureFlags.animBars &&
			ResourceResolver.resolveBoolean(this, R.attr.lightSystemBars);

		ImmersiveModeHelper.setupBarsOffset(barAnimated, this);
		if (!barAnimated)
		{
			val barColor = ContextCompat.getColor(this, R.color.colorDrawerBackground);
			topBar.background = BarBackgrounds.create(barColor, 8, Gravity.TOP);
			bottomBar.background = BarBackgrounds.create(barColor, 8, Gravity.BOTTOM);
		}

		topBar.visibility = View.VISIBLE;
		bottomBar.visibility = View.VISIBLE;
	}

	fun addSystemUiListener(listener: View.OnSystemUiVisibilityChangeListener)
	{
		listeners.add(listener);
	}

	fun removeSystemUiListener(listener: View.OnSystemUiVisibilityChangeListener)
	{
		listeners.remove(listener);
	}

	fun setHideNavigation(hide: Boolean)
	{
		val decorView = window.decorView;
		val systemUiVisibility = decorView.systemUiVisibility;
		decorView.systemUiVisibility = if (hide) systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION else (systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv());
	}

	fun setImmersiveMode(value: Boolean)
	{
		// Acts only on a real switch. Turning it on hides a visible bar; turning it off cancels a
		// pending hide and shows a hidden bar.
		if (immersive != value)
		{
			this.immersive = value;
			if (!value)
				cancelHideSystemUi();

			applySystemUiFlags(value, false)
		}
	}

	fun isImmersiveMode(): Boolean
	{
		return immersive;
	}

	/** Hides the status bar (immersive: it shows again only for a while when the user swipes it in) or shows it. */
	fun setStatusBarHidden(hidden: Boolean)
	{
		setImmersiveMode(hidden)
	}

	/** Fullscreen also hides the navigation bar; the system UI flags are applied again with [getExtraUiFlags]. */
	fun setFullscreenMode(enabled: Boolean)
	{
		// The argument drives only the navigation bar; the status bar is forced to the current
		// immersive state.
		applySystemUiFlags(immersive, true)
		setHideNavigation(enabled)
	}

	private var insetTopBar: View? = null
	private var insetBottomBar: View? = null

	/** The views behind the status bar ([topBar]) and the navigation bar ([bottomBar]); they get the bar backgrounds. */
	fun bindInsetViews(topBar: View, bottomBar: View)
	{
		insetTopBar = topBar
		insetBottomBar = bottomBar
		showBars(topBar, bottomBar)
	}

	/**
	 * Applies the bar backgrounds again to the views given to [bindInsetViews] (their visibility stays as the insets
	 * set it) and moves the top bar to where the status bar is now.
	 */
	fun refreshBars()
	{
		val top = insetTopBar ?: return
		val bottom = insetBottomBar ?: return
		// showBars sets both views to VISIBLE, so the visibility they had before is saved here and
		// put back afterwards.
		val topVisibility = top.visibility
		val bottomVisibility = bottom.visibility
		showBars(top, bottom)
		top.visibility = topVisibility
		bottom.visibility = bottomVisibility
		if (!barAnimated)
			// Placed without animation at the spot onSystemUiVisibilityChange would slide it to.
			top.y = if (systemUiVisible) 0f else -top.height.toFloat()
	}

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState);
		// Forced because the starting pair, immersive true with systemUiVisible false, would be
		// skipped by the unforced check.
		applySystemUiFlags(immersive, true);
		window.decorView.setOnSystemUiVisibilityChangeListener(this);
	}

	override fun onSystemUiVisibilityChange(flags: Int)
	{
		systemUiVisible = (flags and View.SYSTEM_UI_FLAG_FULLSCREEN) != View.SYSTEM_UI_FLAG_FULLSCREEN;

		if (immersive)
		{
			// In immersive mode a shown bar is hidden again after the delay; otherwise a bar the
			// system hid is shown again at once.
			if (systemUiVisible) hideSystemUiSoon()
			else cancelHideSystemUi();
		}
		else if (!systemUiVisible)
			applySystemUiFlags(false, false)

		if (!barAnimated)
		{
			// Slides over 800 ms, to y 0 when the status bar appears and to minus the bar's height
			// when it leaves.
			topBar?.let {
				it.animate()
					.setDuration(800L)
					.apply {
						if (systemUiVisible)
						{
							interpolator = Interpolators.enterInterpolator();
							y(0f);
						}
						else
						{
							interpolator = Interpolators.exitInterpolator();
							y(-it.height.toFloat());
						}
					}
			}
		}

		listeners.forEach { it.onSystemUiVisibilityChange(flags) }
	}

	override fun onWindowFocusChanged(hasFocus: Boolean)
	{
		super.onWindowFocusChanged(hasFocus);
		// Gaining focus hides a visible bar at once; losing focus only drops a pending hide.
		if (immersive)
		{
			if (hasFocus)
				applySystemUiFlags(true, false)
			else cancelHideSystemUi();
		}
	}
}
