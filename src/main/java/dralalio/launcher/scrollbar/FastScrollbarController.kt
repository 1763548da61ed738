/*
 * Runs a fast-scroll section index for a RecyclerView: it lays out a column of letter or icon
 * sections on the trailing edge of scrollbarView, draws them, and turns touches on that column
 * into section selection and list scrolling. setSections, setSize and onSettingsChanged feed
 * updateSectionLayout, which sets the track's vertical span, and updateLayout then derives the
 * per-section geometry that drawSections reads. onTouchEvent records the finger, moves the track,
 * picks the section under it and reports changes to the presenter through a throttled scroll
 * state; stopDragging undoes this. Two animators drive the label fade and the press effect, and
 * drawing shifts labels near the finger sideways along a falloff curve.
 */
package dralalio.launcher.scrollbar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.ViewConfiguration

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.purchase.DensityUtil
import app.purchase.MathUtils
import app.purchase.ScrollbarRecyclerController

import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.util.ImmersiveModeHelper
import dralalio.launcher.util.SwitchCaseException

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * Holds the drag state for one scrollbar. The constructor must run on a thread with a Looper,
 * because the handler is built from Looper.myLooper() with a non-null assertion.
 */
@Suppress("MagicNumber")
class FastScrollbarController(
	private val host: LauncherHost,
	internal val scrollbarView: ScrollbarView,
	private val scrollbarHandle: ScrollbarHandle,
	private val recyclerView: RecyclerView,
	internal val recyclerController: ScrollbarRecyclerController,
	) : DensityUtil.HostContext {
	private val resources: Resources = host.context.resources
	internal val presenter		 	= host.scrollbarPresenter

	private val labelWidth: Float = resources.getDimension(R.dimen.scrollbar_label_width)
	private val halfLabelWidth: Float = labelWidth / 2f
	private val touchSlopEdge: Float = resources.getDimension(R.dimen.scrollbar_touch_slop_edge)
	private val hitAreaWidth: Float = resources.getDimension(R.dimen.scrollbar_hit_area_width)
	private val sectionInset: Float = resources.getDimension(R.dimen.scrollbar_section_inset)
	/**
	 * A third of the platform's scaled double-tap slop; a second ACTION_DOWN within this many
	 * pixels of the previous one on both axes can count as a double tap.
	 */
	private val touchSlop: Float = ViewConfiguration.get(scrollbarView.context)
		.scaledDoubleTapSlop * 0.33f
	private val labelPadding: Float = resources.getDimension(R.dimen.scrollbar_label_padding)
	private val handleWidth: Float = resources.getDimension(R.dimen.scrollbar_handle_width)
	private val halfHandleWidth: Float = handleWidth / 2f
	private val textSize: Float = resources.getDimensionPixelSize(
		R.dimen.scrollbar_text_size
	).toFloat()

	/**
	 * onTouchEvent and scrollStateResetRunnable use this state to limit presenter notifications to
	 * one per 64 ms window; BLOCKED_SCROLL marks a section change that arrived inside an open
	 * window.
	 */
	internal var scrollState: ScrollState = ScrollState.IDLE
	/**
	 * Index into sections of the section under the finger, or -1 for none; stopDragging resets it,
	 * so the first section hit by the next drag always counts as a change.
	 */
	internal var selectedIndex: Int = -1
	private var trackRect: RectF = RectF()
	/**
	 * Set through setForcedVisible; keeps the labels shown and drawn without a drag.
	 */
	private var forcedVisible: Boolean = false
	internal var isDragging: Boolean = false
	/**
	 * True only between pressAnimator's start and end callbacks, in either direction, so
	 * computeLabelOffset scales by animationProgress only while that animation runs.
	 */
	internal var isLabelVisible: Boolean = false
	private val labelFadeAnimator: ValueAnimator
	private var sections: List<SectionBuilder.SectionEntry> = emptyList()
	/**
	 * Built from the constructing thread's Looper; the throttle runnable and the post-drag cleanup
	 * in stopDragging run there.
	 */
	private val handler: Handler = Handler(Looper.myLooper()!!)

	private val scrollStateResetRunnable: Runnable

	private val textPaint: Paint
	/**
	 * Resting top of the track from densityUtil; handleTop is blended from it while dragging and
	 * snapped to it otherwise.
	 */
	private var targetHandleTop: Float = 0f
	/**
	 * Four thirds of the width of "M" in textPaint; it is both the icon size and the height used
	 * to centre icons in a section.
	 */
	private val letterHeight: Float

	/**
	 * Chosen on ACTION_DOWN from the touch x; when true, updateFlingScale uses sectionInset as the
	 * whole sideways shift instead of the distance to the edge.
	 */
	private var dragFromRight: Boolean = false
	private var viewWidth: Float = 0f
	private var sectionHeight: Float = 0f
	private var currentSectionType: Section? = null
	private var currentEntry: SectionBuilder.SectionEntry? = null
	private var currentLabel: String? = null
	private var iconDrawable: Drawable? = null
	private var targetOffset: Int = 0
	/**
	 * Largest sideways shift in pixels, given to the label under the finger; flingScale is that
	 * shift as a fraction of viewWidth and sets how wide the falloff curve is.
	 */
	private var flingVelocity: Float = 0f
	private var flingScale: Float = 0f
	private var labelX: Float = 0f
	private var textY: Float = 0f
	private var baselineOffset: Float = 0f
	private var iconOffsetY: Float = 0f
	private var handleTop: Float = 0f
	internal var animationProgress: Float = 0f
	private var touchY: Float = 0f
	private var touchDownX: Float = 0f
	private var touchStartX = 0f
	private var touchStartY = 0f
	private var lastTapTime = 0L
	/**
	 * Slide factor for labels in drawSections: at 0 a label starts at trackLeft plus labelWidth,
	 * at 1 it is centred in the track column.
	 */
	internal var pendingOffset: Float = 0f
	private var topPadding: Float = 0f
	private var bottomPadding: Float = 0f
	private var sectionLength: Float = 0f
	/**
	 * Last visibility applied to labelFadeAnimator; null until updateLabelVisibility first runs,
	 * so that first call always acts.
	 */
	private var cachedVisible: Boolean? = null
	private var sectionFraction: Float = 0f
	private var sectionCount: Int = 0
	private var labelOffsetX: Float = 0f
	private var trackLeft: Float = 0f


	/**
	 * Started on ACTION_DOWN, and reversed by stopDragging or by a DOWN that arrives while it
	 * still runs; its callbacks toggle isLabelVisible.
	 */
	private val pressAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
		duration = resources.getInteger(R.integer.scrollbar_handle_animation_speed).toLong()

		addUpdateListener(FractionResetListener(this, this@FastScrollbarController))
		addListener(object : AnimatorListenerAdapter() {
			override fun onAnimationEnd(animation: Animator) {
				isLabelVisible = false
				scrollbarView.invalidate()
			}

			override fun onAnimationStart(animation: Animator) {
				isLabelVisible = true
			}
		})
	}

	init {
		val basePaint = Paint().apply {
			color = scrollbarView.textColorOnWallpaper
			isAntiAlias = true
			textSize = this@FastScrollbarController.textSize
		}
		textPaint = Paint(basePaint).apply {
			typeface = host.fontManager.fontSet.selectTypeface(styled = true, bold = false)
		}

		letterHeight = textPaint.measureText("M") * 1.3333334f

		val shadowColor = scrollbarView.textShadowColorOnWallpaper

		// A shadow colour with zero alpha leaves textPaint without any shadow layer.
		if (Color.alpha(shadowColor) > 0) {
			val shadowRadius: Int = resources.getInteger(R.integer.scrollbar_text_shadow_radius)
			val shadowOffsetY: Int = resources
				.getInteger(R.integer.scrollbar_text_shadow_offset_y)

			textPaint.setShadowLayer(
				shadowRadius.toFloat(), 0f, shadowOffsetY.toFloat(), shadowColor
			)
		}

		labelFadeAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
			duration = resources.getInteger(R.integer.scrollbar_handle_animation_speed).toLong()

			addUpdateListener(FractionUpdateListener(this, this@FastScrollbarController))
		}

		// Runs 64 ms after notifyScrollStarted. A change held back as BLOCKED_SCROLL goes back to
		// SCROLLED and is reported now, which starts a new window; otherwise the window closes and
		// the state returns to IDLE.
		scrollStateResetRunnable = Runnable {
			if (scrollState == ScrollState.BLOCKED_SCROLL) {
				scrollState = ScrollState.SCROLLED
				notifyScrollStarted()
			} else {
				scrollState = ScrollState.IDLE
			}
		}
	}

	/**
	 * Example, left-to-right and not dragFromRight: viewWidth 1000, touch x 800 and sectionInset
	 * 20 give maxFling 220; if the width bound is larger, flingVelocity is 220 and flingScale is
	 * 0.22. The outer max keeps it at or above 0.
	 */
	private fun updateFlingScale() {
		val maxFlingVelocity: Float
		val maxFling: Float

		if (dragFromRight) {
			maxFlingVelocity = sectionInset
			maxFling = sectionInset
		} else {
			maxFlingVelocity = viewWidth - halfLabelWidth - labelPadding - handleWidth - labelPadding
			// Distance from the touch to the trailing edge, which is the left edge in RTL.
			val horizontalDistance = if (ImmersiveModeHelper.isRtl()) touchDownX else viewWidth - touchDownX
			maxFling = horizontalDistance + sectionInset
		}

		flingVelocity = max(min(maxFling, maxFlingVelocity), 0f)
		flingScale = flingVelocity / viewWidth
	}

	private fun setCurrentSection(entry: SectionBuilder.SectionEntry?) {
		currentEntry = entry
		scrollbarHandle.setCurrentSection(entry?.section)
	}

	/**
	 * Passes currentEntry to the presenter only while dragging, then schedules the reset runnable;
	 * with no current entry it drops to IDLE and schedules nothing.
	 */
	internal fun notifyScrollStarted() {
		val entry = currentEntry ?: run {
			scrollState = ScrollState.IDLE
			return
		}

		if (isDragging) {
			presenter.onItemChanged(this, entry)
		}

		handler.postDelayed(scrollStateResetRunnable, 64L)
	}

	/**
	 * While dragging, the track moves only when the finger is above its top or below its bottom,
	 * with its top kept at or below topPadding and its bottom at or above bottomPadding. The new
	 * top is blended from targetHandleTop by animationProgress.
	 */
	internal fun animateHandleToTarget(immediate: Boolean) {
		if (isDragging) {
			if (touchY < handleTop) {
				val target = max(touchY, topPadding)
				handleTop = MathUtils.lerp(targetHandleTop, target, animationProgress)
				updateLayout(immediate)
			} else if (touchY > handleTop + sectionLength) {
				val maxTop = min(touchY, bottomPadding)
				val target = maxTop - sectionLength
				handleTop = MathUtils.lerp(targetHandleTop, target, animationProgress)

				updateLayout(immediate)
			}
		} else {
			handleTop = MathUtils.lerp(targetHandleTop, handleTop, animationProgress)
			updateLayout(immediate)
		}
	}

	/**
	 * Acts only when the wanted visibility differs from cachedVisible. Showing starts the fade, or
	 * reverses it if it is mid-run; hiding always reverses it.
	 */
	private fun updateLabelVisibility() {
		val shouldBeVisible = (isDragging || forcedVisible) && sections.isNotEmpty()
		val wasVisible = cachedVisible

		if (wasVisible == null || wasVisible != shouldBeVisible) {
			cachedVisible = shouldBeVisible

			if (shouldBeVisible) {
				if (labelFadeAnimator.isRunning) {
					labelFadeAnimator.reverse()
				} else {
					labelFadeAnimator.start()
				}
			} else {
				labelFadeAnimator.reverse()
			}
		}
	}

	/**
	 * With no sections this only requests a redraw and keeps the old geometry. handleTop takes the
	 * new target only when no drag is running, so a relayout does not pull the track away from the
	 * finger.
	 */
	private fun updateSectionLayout() {
		if (sections.isEmpty()) {
			scrollbarView.invalidate()
			return
		}

		val densityUtil = host.densityUtil

		topPadding = densityUtil.getTopPadding().toFloat()
		bottomPadding = densityUtil.getBottomPadding().toFloat()
		sectionLength = densityUtil.sectionLength(sections.size)

		val newTarget = densityUtil.computeTargetTop(
			topPadding.toInt(),
			bottomPadding.toInt(),
			sectionLength.toInt(),
		)
		targetHandleTop = newTarget

		if (!isDragging) {
			handleTop = newTarget
		}

		updateLayout(true)
	}

	/**
	 * Example: track top 100, height 260 and 26 sections give a section height of 10; touch y 155
	 * is 55 below the top and maps to index 5. Touches above or below the track map to the first
	 * or last index, and an empty list gives -1.
	 */
	private fun findSectionIndex(touchY: Float): Int {
		val count = sections.size

		if (count == 0) {
			return -1
		}
		if (touchY < trackRect.top) {
			return 0
		}
		if (touchY >= trackRect.top + trackRect.height()) {
			return count - 1
		}

		val sectionHeight = trackRect.height() / count.toFloat()
		val relativeY = touchY - trackRect.top

		return (relativeY / sectionHeight).toInt()
	}

	/**
	 * The track is labelWidth wide, on the right edge in left-to-right and the left edge in RTL,
	 * and runs sectionLength down from handleTop. baselineOffset centres the text's
	 * ascent-to-descent height in one section, and iconOffsetY centres an icon of letterHeight.
	 */
	private fun updateLayout(immediate: Boolean) {
		if (sections.isNotEmpty()) {
			val handleLeft = if (ImmersiveModeHelper.isRtl()) 0f else viewWidth - labelWidth
			val handleRight = if (ImmersiveModeHelper.isRtl()) labelWidth else viewWidth

			trackRect = RectF(handleLeft, handleTop, handleRight, handleTop + sectionLength)
			sectionHeight = trackRect.height() / sections.size
			baselineOffset = (sectionHeight - (textPaint.descent() - textPaint.ascent())) / 2f
			iconOffsetY = (sectionHeight - letterHeight) / 2f
			labelOffsetX = (labelWidth - letterHeight) / 2f
			trackLeft = trackRect.left
		}

		if (immediate) {
			scrollbarView.invalidate()
		}
	}

	/**
	 * Puts the handle beside the track centre, moved outward by flingVelocity plus labelPadding,
	 * and also by its own width on the left in left-to-right. Its y is the finger minus half the
	 * handle width.
	 */
	private fun updateHandleBounds() {
		scrollbarHandle.x = if (ImmersiveModeHelper.isRtl()) {
			trackLeft + trackRect.width() / 2f + flingVelocity + labelPadding
		} else {
			trackLeft + trackRect.width() / 2f - flingVelocity - labelPadding - handleWidth
		}

		scrollbarHandle.y = touchY - halfHandleWidth
		scrollbarHandle.invalidate()
	}

	/**
	 * Returns 2 to the power of -4·y²/flingScale: 1 for the section under the finger, less farther
	 * away. Example: y 0.25 and flingScale 0.25 give exponent -1 and a result of 0.5. It is
	 * negated in RTL so labels move the other way.
	 */
	private fun computeLabelOffset(normalizedY: Float): Float {
		if (flingScale == 0f || (!isLabelVisible && !isDragging)) {
			return 0f
		}

		// Falls off with the squared distance from the touched section
		val exponent = -(4f * normalizedY * normalizedY)
		val scaledExponent = exponent.toDouble() * (1f / flingScale)
		var computed = 2.0.pow(scaledExponent).toFloat()

		if (ImmersiveModeHelper.isRtl()) {
			computed = -computed
		}

		return if (isLabelVisible) {
			computed * animationProgress
		} else {
			computed
		}
	}

	/**
	 * Does nothing unless the layout manager is a LinearLayoutManager; targetOffset comes from
	 * onSettingsChanged.
	 */
	fun scrollToSection(entry: SectionBuilder.SectionEntry) {
		val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
		layoutManager?.scrollToPositionWithOffset(entry.index, targetOffset)
	}

	fun setSize(w: Int, h: Int, oldw: Int, oldh: Int) {
		viewWidth = w.toFloat()
		updateSectionLayout()
	}

	fun scrollToPosition(position: Int) {
		val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
		layoutManager?.scrollToPositionWithOffset(position, targetOffset)
	}

	fun setHandleOffset(offsetY: Int, offsetX: Int) {
		scrollbarHandle.setColor(offsetY, offsetX)
	}

	/**
	 * An animated stop reverses pressAnimator and leaves the fling values as they are; otherwise
	 * the fling is zeroed and the track snaps to targetHandleTop.
	 */
	fun stopDragging(animated: Boolean) {
		if (!isDragging) {
			return
		}

		scrollState = ScrollState.IDLE

		if (animated) {
			pressAnimator.reverse()
		} else {
			flingVelocity = 0f
			flingScale = 0f
			handleTop = targetHandleTop

			updateLayout(immediate = true)
		}

		selectedIndex = -1

		setCurrentSection(null)

		isDragging = false

		updateLabelVisibility()

		// Posted, so a new ACTION_DOWN handled before this runs keeps item animations off and
		// refreshing on.
		handler.post {
			if (!isDragging) {
				recyclerController.setItemAnimationsEnabled(true)
				presenter.updateRefreshing(this, false, selectedIndex)
			}
		}
	}

	fun setForcedVisible(visible: Boolean) {
		if (forcedVisible != visible) {
			forcedVisible = visible

			updateLabelVisibility()

			scrollbarView.invalidate()
		}
	}

	fun drawSections(canvas: Canvas) {
		if (!isDragging && !forcedVisible && !isLabelVisible && !labelFadeAnimator.isRunning) {
			return
		}

		val itemCount = sections.size

		sectionCount = itemCount

		if (itemCount == 0) {
			return
		}

		for (i in 0 until itemCount) {
			sectionFraction = (i + 1).toFloat() / sectionCount
			currentSectionType = sections[i].section

			if (currentSectionType is AlphabeticSection) {
				val label = (currentSectionType as AlphabeticSection).label
				currentLabel = label
				val textWidth = textPaint.measureText(label)
				val startX = trackLeft + labelWidth +
						((labelWidth - textWidth) / 2f - labelWidth) * pendingOffset

				// sectionFraction is the bottom edge of section i as a fraction of the track, and
				// the subtracted term is the finger position plus half a section. A section
				// centred under the finger gets 0 and so the largest shift.
				labelX = startX - computeLabelOffset(
					sectionFraction - (touchY - trackRect.top + sectionHeight / 2) / trackRect.height()
				) * flingVelocity

				// Subtracting the negative ascent turns the top of the centred text box into the
				// baseline y that drawText expects.
				textY = trackRect.top + sectionHeight * i + baselineOffset - textPaint.ascent()

				canvas.drawText(label, labelX, textY, textPaint)
			} else if (currentSectionType is IconScrollSection) {
				// The drawable is resolved on every draw, with isWallpaperTextEnabled passed as
				// the dark-mode choice.
				iconDrawable = (sections[i].section as IconScrollSection).resolveDrawable(
					context = scrollbarView.context, isDarkMode = scrollbarView.isWallpaperTextEnabled
				)

				val startX = trackLeft + labelWidth +
						(labelOffsetX - labelWidth) * pendingOffset

				labelX = startX - computeLabelOffset(
					sectionFraction - (touchY - trackRect.top + sectionHeight / 2) / trackRect.height()
				) * flingVelocity

				textY = trackRect.top + sectionHeight * i + iconOffsetY

				iconDrawable!!.setBounds(
					labelX.toInt(), textY.toInt(),
					(labelX + letterHeight).toInt(), (textY + letterHeight).toInt(),
				)

				iconDrawable!!.draw(canvas)
			} else {
				throw SwitchCaseException(currentSectionType!!.type)
			}
		}
	}

	fun updateHandleBoundsAndInvalidate() {
		recyclerView.requestLayout()
	}

	fun setSections(sections: List<SectionBuilder.SectionEntry>) {
		this.sections = sections

		updateSectionLayout()
		updateLabelVisibility()
	}

	fun isAboveTrackTop(touchX: Float): Boolean {
		return touchX <= touchSlopEdge
	}

	/**
	 * Only DOWN and MOVE go on; UP and CANCEL end the drag and return false, like every other
	 * action.
	 */
	fun onTouchEvent(event: MotionEvent): Boolean {
		when (event.action) {
			MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {}
			MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
				stopDragging(animated = true)

				return false
			}
			else -> return false
		}

		if (sections.isEmpty()) {
			return false
		}

		if (event.action == MotionEvent.ACTION_DOWN) {
			dragFromRight = if (ImmersiveModeHelper.isRtl()) isInHitArea(event.x) else isAboveTrackTop(event.x)
			isDragging = true

			updateLabelVisibility()

			recyclerController.setItemAnimationsEnabled(false)
			presenter.updateRefreshing(this, true, selectedIndex)

			touchY = event.y

			val eventTime = event.eventTime

			// Second tap close in time and place to the previous one
			if (eventTime - lastTapTime <= 300L
				&& abs(event.x - touchStartX) <= touchSlop && abs(event.y - touchStartY) <= touchSlop
				&& host.vibrator.isVibrationEnabled()) {
				// Returning here skips the tap bookkeeping and the press animation below, so the
				// stored time and position stay those of the first tap.
				host.vibrator.performTap()

				return true
			}

			lastTapTime = eventTime
			touchStartX = event.x
			touchStartY = event.y

			// A DOWN that comes while the press animation still runs reverses it instead of
			// restarting it.
			if (!pressAnimator.isRunning) {
				pressAnimator.start()
			} else {
				pressAnimator.reverse()
			}
		}

		touchDownX = event.x
		touchY = event.y

		if (isDragging) {
			updateFlingScale()
			animateHandleToTarget(immediate = true)

			val index = findSectionIndex(event.y)

			if (selectedIndex != index) {
				selectedIndex = index

				setCurrentSection(sections[index])

				// The first change in an idle window is reported at once. Later changes inside the
				// 64 ms window only set BLOCKED_SCROLL, and the reset runnable reports the newest
				// entry when the window ends.
				val st = scrollState

				if (st == ScrollState.IDLE) {
					scrollState = ScrollState.SCROLLED
					notifyScrollStarted()

				} else if (st == ScrollState.SCROLLED) {
					scrollState = ScrollState.BLOCKED_SCROLL
				}
			}

			updateHandleBounds()

			return true
		}

		// Without a drag the handle still follows the finger, and returning false lets the event
		// pass on.
		updateHandleBounds()

		return false
	}

	fun isInHitArea(touchX: Float): Boolean {
		return touchX >= viewWidth - hitAreaWidth
	}

	/**
	 * Stores the offset used by scrollToSection and scrollToPosition, then relays out the track.
	 */
	override fun onSettingsChanged(densityUtil: DensityUtil) {
		targetOffset = densityUtil.getScrollOffset()
		updateSectionLayout()
	}

	fun updateBottomShader() {
		recyclerView.layoutManager?.smoothScrollToPosition(recyclerView, null, 0)
	}

	companion object
}
