/*
 * A vertical list layout that sends the scroll the list cannot use into a RubberBandLayout, then
 * springs it back when scrolling stops.
 */
package dralalio.launcher.ui

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RubberBandLayoutManager(context: Context, private val rubberBand: RubberBandLayout) : LinearLayoutManager(context, VERTICAL, false)
{
	interface OverscrollListener
	{
		fun onOverscroll(top: Boolean)
		fun onOverscrollReleased()
	}

	private var overscrollListener: OverscrollListener? = null;
	private var pendingOverscroll = 0;

	override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int
	{
		// still stretched from the current overscroll: the rubber band takes the scroll, not the list
		if (pendingOverscroll != 0 && rubberBand.overscroll != 0f &&
			(pendingOverscroll >= 0 || rubberBand.overscroll >= 0f) &&
			(pendingOverscroll <= 0 || rubberBand.overscroll < 0f))
		{
			// Runs when the leftover and the stretch point opposite ways, since setOverscroll
			// subtracts dy. The whole dy goes to the band, and the list moves by 0.
			rubberBand.setOverscroll(dy)
			return super.scrollVerticallyBy(0, recycler, state);
		}

		val scrolledBy = super.scrollVerticallyBy(dy, recycler, state);
		// The leftover is remembered. For example, dy -30 with only -10 scrollable leaves -20,
		// which reports the top edge and stretches the band by the full -30.
		if ((dy - scrolledBy).also {
				pendingOverscroll = it
			} != 0)
		{
			overscrollListener?.onOverscroll(pendingOverscroll < 0);
			rubberBand.setOverscroll(dy);
		}
		return scrolledBy;
	}

	override fun onScrollStateChanged(state: Int)
	{
		super.onScrollStateChanged(state);
		if (state == RecyclerView.SCROLL_STATE_IDLE && pendingOverscroll != 0)
		{
			pendingOverscroll = 0;
			overscrollListener?.onOverscrollReleased();
			// Releases the band from its current stretch with zero velocity.
			rubberBand.flingOverscroll(0f);
		}
	}

	fun setOverscrollListener(listener: OverscrollListener)
	{
		overscrollListener = listener;
	}

	override fun supportsPredictiveItemAnimations()
		= false
}
