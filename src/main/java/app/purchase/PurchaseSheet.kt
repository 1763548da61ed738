/*
 * Builds a bottom sheet inside the host activity's dialog container and slides it in with a spring
 * once its first layout is known. The constructor inflates the layout, adds it hidden, and
 * registers for a global layout pass. onGlobalLayout then unregisters itself, starts animateIn and
 * reports the measured height to the host. destroyAndWaitForAnimation resets the spring from the
 * container height, suspends until animations finish, then detaches the view.
 */
package app.purchase

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import common.applyInsetsListener
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.ui.BaseActivity
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.ViewProperties
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class PurchaseSheet(
    private val host: ScreenContext,
    layoutId: Int = R.layout.purchase_sheet
) :
    ViewTreeObserver.OnGlobalLayoutListener, DensityUtil.HostContext {

    protected val activity: BaseActivity = host.activity
    protected val context: Context = activity
    protected val settings: PurchaseUiHelper = host.getPurchaseUi()
    protected val presenter: PurchaseModel = settings.billing
    /**
     * The host activity must implement DialogHost, or this cast throws during construction.
     */
    private val container: ViewGroup = (host.activity as DialogHost).getDialogContainer()
    /**
     * The container is passed only for layout params; the view is attached explicitly in init.
     */
    protected val sheetView: ViewGroup =
        (context as Activity).layoutInflater.inflate(layoutId, container, false) as ViewGroup
    protected val titleView: TextView = sheetView.findViewById(R.id.sheet_title)
    protected val bodyView: TextView = sheetView.findViewById(R.id.sheet_body)
    protected val buttonView: TextView = sheetView.findViewById(R.id.sheet_button)
    protected open val footerView: TextView? = null
    protected val titleLazyView: TextView by LauncherUtil.createLazy { sheetView.findViewById<TextView>(R.id.sheet_title2) }
    protected val contentView: View by LauncherUtil.createLazy { sheetView.findViewById<View>(R.id.sheet_content) }
    private val sheetAnimator: SpringAnimation = SpringAnimation(sheetView, AnimatedProperty.TRANSLATION_Y)
    /**
     * Holds the footer elevation spring so syncSheetHeight can cancel it; it stays null unless
     * animateIn runs with a footer in dark mode.
     */
    private var animator: SpringAnimation? = null

    abstract fun onSheetReady()

    init {
        sheetAnimator.configureSpring(150f)

        container.addView(sheetView)
        // Stays hidden until measured, so the sheet never flashes at its layout position before
        // sliding.
        sheetView.visibility = View.INVISIBLE
        sheetView.viewTreeObserver.addOnGlobalLayoutListener(this)
        // Keep the sheet content above the bottom system window inset.
        sheetView.applyInsetsListener { view: View, insets: WindowInsets, padding: Rect, _: Rect ->
            view.setPadding(
                view.paddingLeft,
                view.paddingTop,
                view.paddingRight,
                padding.bottom + insets.systemWindowInsetBottom
            )
        }
    }

    /**
     * Runs when closing: it restarts the sheet spring from the container height and cancels any
     * running footer animation.
     */
    private fun syncSheetHeight() {
        sheetAnimator.setStartValue(container.height.toFloat())
        animator?.cancel()
    }

    private fun animateIn() {
        activity.lifecycleScope.launch {
            val footer = footerView
            val isDark = settings.isDarkMode()
            footer?.elevation = if (isDark) 0f else resolveElevation(activity, R.dimen.purchase_footer_elevation)
            // Parks the sheet just below the container before showing it; with a container of 2000
            // and a sheet of 600, y starts at 2000 and 1400 is passed to setStartValue.
            sheetView.y = container.height.toFloat()
            sheetView.visibility = View.VISIBLE
            sheetAnimator.setStartValue((container.height - sheetView.height).toFloat())
            sheetAnimator.awaitShown()
            // The footer spring is only set up 400 ms after the sheet reports shown.
            delay(400)
            if (footer != null && isDark) {
                animator = SpringAnimation(footer, ViewProperties.DEFAULT.elevation(), 0f).apply {
                    spring = SpringForce(0f).apply {
                        stiffness = 5f
                        dampingRatio = 0f
                    }
                    minimumVisibleChange = density(activity) * 5f
                    setStartValue(activity.resources.getDimension(R.dimen.purchase_footer_elevation))
                }
            }
        }
    }

    suspend fun destroyAndWaitForAnimation() {
        syncSheetHeight()
        sheetAnimator.awaitAnimationsFinished()
        container.removeView(sheetView)
    }

    override fun onGlobalLayout() {
        // Removed first so later layout passes do not restart the entrance animation.
        sheetView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        animateIn()
        // Read here because the height is only measured after layout.
        host.setSheetHeight(sheetView.height)
    }

    override fun onSettingsChanged(density: DensityUtil) {}

    companion object
}
