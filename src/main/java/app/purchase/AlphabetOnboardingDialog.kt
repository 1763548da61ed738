/*
 * Shows an onboarding overlay that fades in, grows and then shrinks the right indicator, does the
 * same for the left one, and then hides itself. The layout is inflated once into rootView, which
 * the init block, animateHandle and dismiss all work on. Each awaitAnimationEnd call suspends its
 * coroutine until that animation finishes, so the steps run strictly in order. Dismissing fades
 * the view out before removing it and handing off to the parent dismiss.
 */
package app.purchase

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogContentHolder
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.DialogModel
import dralalio.launcher.ui.ContentLazy
import dralalio.launcher.util.ViewAnimationUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AlphabetOnboardingDialog(host: DialogHost, dialogModel: DialogModel) :
    DialogContentHolder<DialogModel>(host, dialogModel), OnGlobalLayoutListener {

    override val layoutResId: Int get() {
        return R.layout.alphabet_onboarding
    }

    /**
     * Declared before the init block, so it is already inflated when init runs, since Kotlin runs
     * initializers in declaration order.
     */
    val rootView: ViewGroup = inflateContent()

    init {
        // Pad the content by the window insets and margins
        applyInsetsListener(rootView) { _, windowInsets, windowMargins, _ ->
            val content = rootView.findViewById<View>(R.id.alphabet_onboarding_content)

            // This extra offset is added only to the top padding; for example, margin 0, a system
            // inset of 24 and an extra inset of 8 give a top padding of 32.
            val insets = dialogManager.job.inset

            val top = windowMargins.top + windowInsets.systemWindowInsetTop + insets
            val bottom = windowMargins.bottom + windowInsets.systemWindowInsetBottom

            content.setPadding(content.paddingLeft, top, content.paddingRight, bottom)
        }

        val leftHandle = rootView.findViewById<View>(R.id.list_handle_left)
        val rightHandle = rootView.findViewById<View>(R.id.list_handle_right)

        // Tint handles unless the theme attribute is set
        if (!DrawableTintUtils.isDarkTheme(activity, R.attr.isLightTheme)) {
            val tint = ResourceUtils.getColor(activity, R.color.mu_list_background_onboarding)
            leftHandle.background = ContentLazy.create(tint, 8, Gravity.LEFT)
            rightHandle.background = ContentLazy.create(tint, 8, Gravity.RIGHT)
        }

        // Registers a global layout listener that does nothing
        rootView.viewTreeObserver.addOnGlobalLayoutListener(EmptyLayoutListener)

        // Starts fully transparent so the fade-in animator has something to raise.
        rootView.alpha = 0f
        val firstIndicator = rootView.findViewById<View>(R.id.alphabet_indicator_left)
        val secondIndicator = rootView.findViewById<View>(R.id.alphabet_indicator_right)
        // Hidden until their turn in the sequence so they don't show at full scale before
        // animating.
        firstIndicator.visibility = View.INVISIBLE
        secondIndicator.visibility = View.INVISIBLE

        launch {
            awaitAnimationEnd(ViewAnimationUtils.fadeInAnimator(rootView))

            // A 200 ms pause after the fade-in before the first indicator appears.
            delay(200L)

            // Animate the indicators one after the other, then close
            secondIndicator.visibility = View.VISIBLE
            animateHandle(secondIndicator)

            firstIndicator.visibility = View.VISIBLE
            animateHandle(firstIndicator)

            hide()
        }
    }

    override fun onBind() {

    }

    private object EmptyLayoutListener : OnGlobalLayoutListener {
        override fun onGlobalLayout() {}
    }

    override fun onGlobalLayout() {
    }

    override fun dismiss() {
        // Runs in a coroutine so the fade-out can be awaited; the view is removed, and
        // super.dismiss is called, only after the fade-out ends.
        launch {
            awaitAnimationEnd(ViewAnimationUtils.fadeOutAnimator(rootView))

            container.removeView(rootView)
            super.dismiss()
        }
    }

    private suspend fun animateHandle(view: View) {
        view.scaleY = 0f
        view.scaleX = 0f

        // Pivot at the top centre, so the view grows downward from its top edge.
        view.pivotX = view.width / 2f
        view.pivotY = 0f

        awaitAnimationEnd(view
                .animate()
                .scaleX(1f)
                .setInterpolator(ViewAnimationUtils.zoomInInterpolator)
                .setDuration(300L)
                .scaleY(1f))

        // The pivot moves to the bottom edge, so the shrink collapses toward the bottom; each call
        // takes 300 + 250 = 550 ms of animation.
        view.pivotY = view.height.toFloat()

        awaitAnimationEnd(view
                .animate()
                .scaleX(0f)
                .scaleY(0f)
                .setDuration(250L)
                .setInterpolator(ViewAnimationUtils.zoomOutInterpolator))
    }
}
