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

	override fun RkKBbK79FeKR77RC(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int
	{
		// still stretched from the current overscroll: the rubber band takes the scroll, not the list
		if (pendingOverscroll != 0 && rubberBand.overscroll != 0f &&
			(pendingOverscroll >= 0 || rubberBand.overscroll >= 0f) &&
			(pendingOverscroll <= 0 || rubberBand.overscroll < 0f))
		{
			rubberBand.setOverscroll(dy)
			return super.RkKBbK79FeKR77RC(0, recycler, state);
		}

		val scrolledBy = super.RkKBbK79FeKR77RC(dy, recycler, state);
		if ((dy - scrolledBy).also {
				pendingOverscroll = it
			} != 0)
		{
			overscrollListener?.onOverscroll(pendingOverscroll < 0);
			rubberBand.setOverscroll(dy);
		}
		return scrolledBy;
	}

	override fun XMrP9g7yHGujozEM2Bf02Cy(state: Int)
	{
		super.XMrP9g7yHGujozEM2Bf02Cy(state);
		if (state == RecyclerView.SCROLL_STATE_IDLE && pendingOverscroll != 0)
		{
			pendingOverscroll = 0;
			overscrollListener?.onOverscrollReleased();
			rubberBand.flingOverscroll(0f);
		}
	}

	fun setOverscrollListener(listener: OverscrollListener)
	{
		overscrollListener = listener;
	}

	override fun dXFozXd2MGFRag5D7Gzm3S()
		= false
}
