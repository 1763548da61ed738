/*
 * Shifts its children vertically by a damped function of a stored overscroll value. The value
 * changes in two ways: setOverscroll adds scroll deltas clamped to plus or minus maxOverscroll,
 * and flingOverscroll springs it back to 0. The edge effects handed to a RecyclerView draw nothing
 * and only pass fling velocity on to that spring.
 */
package dralalio.launcher.ui

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.EdgeEffect
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.dynamicanimation.animation.SpringForce
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import dralalio.launcher.R
import kotlin.math.pow
import lib.ResourceResolver

open class RubberBandLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
	companion object {
		/**
		 * Every set triggers invalidate, so each spring frame redraws the children at the new
		 * offset.
		 */
		private val overscrollProperty = object : FloatPropertyCompat<RubberBandLayout>("value") {
			override fun getValue(layout: RubberBandLayout): Float {
				return layout.overscroll;
			}

			override fun setValue(layout: RubberBandLayout, value: Float) {
				layout.overscroll = value;
				layout.invalidate();
			}
		};
	}

	var overscroll = 0f;
	private val overscrollSpring: SpringAnimation;
	private val maxOverscroll = ResourceResolver.resolveDimension(context, R.dimen.overscrollThreshold);

	private inner class RubberBandEdgeEffectFactory : RecyclerView.EdgeEffectFactory()
	{
		@Suppress("WRONG_CONSTANT")
		override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect
		{
			return when (direction) {
				// The top edge keeps the fling velocity's sign and the bottom edge flips it.
				DIRECTION_TOP -> RubberBandEdgeEffect(context, 1f);
				DIRECTION_BOTTOM -> RubberBandEdgeEffect(context, -1f);
				else -> super.createEdgeEffect(view, direction);
			}
		}
	}

	private inner class RubberBandEdgeEffect(context: Context, private val direction: Float) : EdgeEffect(context)
	{
		/**
		 * Empty, so drag pulls at the edges do nothing here; they arrive only through
		 * setOverscroll.
		 */
		override fun onPull(deltaDistance: Float, displacement: Float)
		{
		}

		override fun draw(canvas: Canvas?): Boolean
		{
			return false;
		}

		override fun onAbsorb(velocity: Int)
		{
			flingOverscroll(velocity * direction)
		}
	}

	init
	{
		// The spring rests at 0 and has a damping ratio below 1, so the release overshoots
		// slightly before settling.
		overscrollSpring = SpringAnimation(this, overscrollProperty, 0f).apply {
			setSpring(SpringForce(0f).apply {
				setStiffness(525f);
				setDampingRatio(0.75f);
			});
		}
	}

	fun setOverscroll(delta: Int)
	{
		// Subtracted, so scrolling down (dy above 0) stretches negatively. With max 100,
		// overscroll 90 and delta -30, it gives 120, which is clamped to 100.
		overscroll -= delta;
		overscroll = overscroll.coerceAtLeast(-maxOverscroll).coerceAtMost(maxOverscroll);
		invalidate();
	}

	fun flingOverscroll(vel: Float)
	{
		// Nothing to animate when the layout is at rest and has no velocity.
		if (vel == 0f && overscroll == 0f)
			return;

		with(overscrollSpring) {
			setStartVelocity(vel)
			setStartValue(overscroll);
			start();
		}
	}

	override fun drawChild(canvas: Canvas?, child: View?, drawingTime: Long): Boolean
	{
		if (overscroll == 0f || canvas == null)
			return super.drawChild(canvas, child, drawingTime);

		val save = canvas.save();
		val norm = kotlin.math.abs(overscroll / maxOverscroll);
		// damped offset that eases in and stays at its threshold value beyond it
		val delta = (if (norm > 1f) 0.19999999f else (norm * 1.25f - norm.pow(1.25f)) * 0.8f);
		canvas.translate(0f, maxOverscroll * delta * kotlin.math.sign(overscroll));
		val drawn = super.drawChild(canvas, child, drawingTime);
		// Restoring the canvas keeps the translation from reaching the next child.
		canvas.restoreToCount(save);
		return drawn;
	}

	fun createEdgeEffectFactory(): RecyclerView.EdgeEffectFactory
	{
		return RubberBandEdgeEffectFactory();
	}
}
