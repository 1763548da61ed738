/*
 * A launcher page that handles action clicks: a tap on the fab view starts a spring bounce of the
 * item's view, and otherwise items with dataId 0 or 1 show a hint toast. The flingable flag is
 * fixed at construction and also decides whether two pages count as the same item.
 */
package app.purchase

import dralalio.launcher.R
import android.view.View
import android.view.ViewConfiguration
import android.widget.Toast
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.Section

open class FlingPage constructor(host: LauncherHost, index: Int, item: ScreenItem, time: Long, color: Section, private val flingable: Boolean) : BaseLauncherPage(host, index, item) {

    companion object {}

    override fun onActionClick(holder: HomeAdapter.BaseViewHolder, action: View) {
        when {
            action.id == R.id.fab -> startFling(holder)
            // Only items of type 0 and 1 show the tap hint
            item.dataId == 0 || item.dataId == 1 -> Toast.makeText(context, context.getString(R.string.misc_tap_camera), Toast.LENGTH_SHORT).show()
        }
    }

    override fun isSameItem(other: ScrollItemListener) = super.isSameItem(other) && other is FlingPage && other.flingable == flingable

    fun isFlingable() = flingable

    /**
     * Every animation this page starts shares this spring; a damping ratio below 1 makes the view
     * overshoot and oscillate before settling at translation zero.
     */
    private val spring = SpringForce(0f).let {
        it.dampingRatio = 0.5f
        it.stiffness = 150f
        return@let it
    }

    protected fun startFling(holder: HomeAdapter.BaseViewHolder) {
        val fling = SpringAnimation(holder.itemView, AnimatedProperty.TRANSLATION_Y)
        fling.spring = spring
        // The kick is ten times the platform's minimum fling velocity, which is scaled for screen
        // density.
        fling.setStartVelocity( ViewConfiguration.get(launcher.context).scaledMinimumFlingVelocity * 10f)
        fling.setStartValue(0f)
        fling.start()
        Toast.makeText(context, R.string.misc_swipe_camera, Toast.LENGTH_SHORT).show()
    }
}
