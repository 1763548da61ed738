/*
 * Runs a first-start onboarding screen over a black backdrop, plays a staged intro once the
 * content is laid out, and hands off to OnboardingDialog once the model reports completion. The
 * init block hides the content, adds the backdrop, registers a layout listener and a system UI
 * listener, and turns on fullscreen. onGlobalLayout runs the intro and wires the buttons.
 * Completion comes from a button tap or from the loading observer, and both need
 * model.isCompleted. On dismissal the listener and fullscreen are undone, and the content slides
 * off over two coloured layers.
 */
package app.purchase

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogContentHolder
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.ActivityOptionsHelper
import dralalio.launcher.util.ImmersiveModeHelper
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.SimpleAnimationListener
import com.airbnb.lottie.LottieAnimationView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FirstStartDialog(
    dialogHost: DialogHost,
    viewModel: OnboardingViewModel
) : DialogContentHolder<OnboardingViewModel>(dialogHost, viewModel),
    ViewTreeObserver.OnGlobalLayoutListener,
    View.OnSystemUiVisibilityChangeListener {

    override val layoutResId: Int = R.layout.layout_get_started

    private val rootView: ViewGroup = inflateContent()
    private val lottieView: LottieAnimationView = rootView.findViewById(R.id.lottie)
    private val progressBar: ProgressBar = rootView.findViewById(R.id.get_started_progress_bar)
    private val footerView: View = rootView.findViewById(R.id.footer)
    /**
     * Inflated apart from the content layout and added at index 0 of the container so it sits
     * behind it; it starts at alpha 0 and fades in during the intro.
     */
    private var overlayView: View = inflater.inflate(R.layout.layout_background, container, false)
    private var primaryButton: TextView = rootView.findViewById(R.id.primary_action_button)
    private val skipButton: TextView = rootView.findViewById(R.id.skip_button)
    private val titleText: TextView = rootView.findViewById(R.id.get_started_title)
    private val privacyText: TextView = rootView.findViewById(R.id.text_under_button)
    /**
     * The cast throws ClassCastException if the host activity is not a HomeActivity.
     */
    private val homeActivity: HomeActivity = host.activity as HomeActivity

    init {
        val black = ContextCompat.getColor(activity, R.color.black)
        ImmersiveModeHelper.setBackgroundColor(black, overlayView)

        // Waits for the first layout pass before the intro starts; an INVISIBLE view is still
        // measured and laid out, so this callback still fires.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
        overlayView.alpha = 0f
        rootView.visibility = View.INVISIBLE
        container.addView(overlayView, 0)
        // Fires on each loading change. It completes only when loading is true and the model is
        // already completed, which finishes a tap that fell back to the progress bar.
        model.loading.observe(dialogHost) { loading ->
            if (loading && model.isCompleted) {
                completeOnboarding()
            }
        }
        // Both calls are undone in onDismissed.
        homeActivity.addSystemUiListener(this)
        homeActivity.setFullscreen(true)
    }

    // The views are set up in init and bound once laid out (onGlobalLayout).
    override fun onBind() {}

    override fun onGlobalLayout() {
        // Removed on the first callback, so the intro and the click wiring run once even though
        // layout passes repeat.
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)

        // Timeline: wait 600 ms, fade in the backdrop, show the content, play Lottie to its end,
        // fade in the title, wait 400 ms, show the footer and fade in the privacy text, wait 400
        // ms, then reveal and fade in the primary button.
        launch {

            delay(600)

            ActivityOptionsHelper.fadeInAnimator(overlayView).withLayer().awaitAnimationEnd()
            rootView.visibility = View.VISIBLE
            lottieView.playAnimation()
            lottieView.awaitAnimatorEnd()
            ActivityOptionsHelper.fadeInWithDelay(titleText)
            delay(400)
            footerView.visibility = View.VISIBLE
            // The footer holds the button, so the button is kept hidden here and shown one step
            // later.
            primaryButton.visibility = View.INVISIBLE
            ActivityOptionsHelper.fadeInWithDelay(privacyText)
            delay(400)
            primaryButton.visibility = View.VISIBLE
            ActivityOptionsHelper.fadeInWithDelay(primaryButton)
        }

        val legalText = rootView.findViewById<TextView>(R.id.text_under_button)
        legalText.linkifyText()
        // Ignores repeat taps on the button; it is never reset.
        var pressed = false
        primaryButton.setOnClickListener {
            if (pressed) return@setOnClickListener
            pressed = true
            model.skipOnboarding()
            // In UI tests the progress bar is shown and onboarding completes after a fixed 2000
            // ms, whatever the loading state.
            if (DebugFlags.isUiTest) {
                launch {
                    showProgressBar()
                    delay(2000)
                    completeOnboarding()
                }
            } else {
                // If loading is already true, completion is immediate; otherwise the progress bar
                // shows and the observer above completes later.
                if (model.loading.value == true) {
                    completeOnboarding()
                } else {
                    showProgressBar()
                }
            }
        }

        skipButton.setOnClickListener { v ->
            if (skipButton.isVisible && skipButton.alpha != 0f) {
                LauncherUtil.openHomeSettings(activity, v)
            }
        }
    }

    override fun onSystemUiVisibilityChange(visibility: Int) {
        // Example: visibility 0 gives (0 and FLAG) == FLAG as false, so the skip button is
        // revealed when the system bars show. It fades out again in fullscreen.
        val hasFlag = visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == View.SYSTEM_UI_FLAG_FULLSCREEN
        if (!hasFlag) {
            ActivityOptionsHelper.revealWithDelay(skipButton)
        } else {
            ActivityOptionsHelper.fadeOutAnimator(skipButton)
        }
    }

    /**
     * Builds the legal sentence from a format string, then finds the two link phrases with indexOf
     * and attaches a click span to each.
     */
    private fun TextView.linkifyText() {
        val ctx = launcher.context
        // Shows an alert whose positive button only dismisses it.
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                AlertDialog.Builder(ctx)
                    .setMessage(R.string.privacy_policy_dialog)
                    .setPositiveButton(R.string.great_privacy) { _, _ -> }
                    .show()
            }
        }
        // Opens the privacy link through an ACTION_VIEW intent started from the activity.
        val clickableSpan2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ctx.getString(R.string.privacy_link)))
                activity.startActivity(intent)
            }
        }
        val privacyPolicy = ctx.getString(R.string.get_started_terms_of_service_and_privacy_policy)
        val dontShare = ctx.getString(R.string.dont_share_anything_private)
        val tos = ctx.getString(R.string.get_started_terms_of_service)
        val content = ctx.getString(R.string.get_started__text_under_button, dontShare, tos, privacyPolicy)
        // indexOf takes the first match, and both phrases must appear in the formatted text, or
        // setSpan gets -1 as a start.
        val startPrivacyText = content.indexOf(privacyPolicy)
        val startTos = content.indexOf(tos)

        val spannable = SpannableStringBuilder(content).apply {
            setSpan(clickableSpan, startTos, startTos + tos.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(clickableSpan2, startPrivacyText, startPrivacyText + privacyPolicy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        movementMethod = LinkMovementMethod.getInstance()
        setText(spannable, TextView.BufferType.SPANNABLE)
    }

    /**
     * Runs in a coroutine: the button fades out fully before the progress bar is made visible and
     * faded in.
     */
    private fun showProgressBar() {
        launch {
            ActivityOptionsHelper.fadeOutAnimator(primaryButton).awaitAnimationEnd()
            progressBar.visibility = View.VISIBLE
            ActivityOptionsHelper.fadeInAnimator(progressBar)
        }
    }

    override fun onDismissed() {
        super.onDismissed()
        homeActivity.removeSystemUiListener(this)
        homeActivity.setFullscreen(false)

        // With the activity destroyed, the exit animation is skipped.
        if (host.activity.isDestroyed) {
            return
        }
        // Throws IllegalStateException unless onboarding was completed.
        check(model.isCompleted)

        val fragmentInflater = host.activity.layoutInflater
        val fullOverlay = fragmentInflater.inflate(R.layout.layout_background, container, false)
        val fullForeground = fragmentInflater.inflate(R.layout.layout_background, container, false)

        ImmersiveModeHelper.setBackgroundColor(ContextCompat.getColor(activity, R.color.palette), fullOverlay)
        ImmersiveModeHelper.setBackgroundColor(ContextCompat.getColor(activity, R.color.foreground_green), fullForeground)

        // Both go in at index 0, so from the bottom up the order is palette layer, green layer,
        // black backdrop, then the rest of the container.
        container.addView(fullForeground, 0)
        container.addView(fullOverlay, 0)

        // All four slides last 1500 ms; offsets 0, 0, 100 and 200 ms make the content and backdrop
        // leave first, then green, then palette, ending at 1700 ms.
        val slideHomeEnd = createSlideAnimation(startOffset = 0, outward = true)
        val slideOverlayEnd = createSlideAnimation(startOffset = 0, outward = true)
        val slideForeground = createSlideAnimation(startOffset = 100, outward = true)
        val slidePreloadEnd = createSlideAnimation(startOffset = 200, outward = true)

        rootView.startAnimation(slideHomeEnd)
        overlayView.startAnimation(slideOverlayEnd)

        fullForeground.startAnimation(slideForeground)
        fullOverlay.startAnimation(slidePreloadEnd)

        // Each listener removes its own view from the container when its slide ends.
        slideHomeEnd.setAnimationListener(object : SimpleAnimationListener() {
            override fun onAnimationEnd(animation: Animation) {
                container.removeView(rootView)
            }
        })

        slideOverlayEnd.setAnimationListener(object : SimpleAnimationListener() {
            override fun onAnimationEnd(animation: Animation) {
                container.removeView(overlayView)
            }
        })

        slideForeground.setAnimationListener(object : SimpleAnimationListener() {
            override fun onAnimationEnd(animation: Animation) {
                container.removeView(fullForeground)
            }
        })

        slidePreloadEnd.setAnimationListener(object : SimpleAnimationListener() {
            override fun onAnimationEnd(animation: Animation) {
                container.removeView(fullOverlay)
            }
        })

    }

    /**
     * An outward slide moves from 0 to container.height, e.g. 0 to 2000 px when the container is
     * 2000 tall. Otherwise it runs from -height down to 0, so height is read when called.
     */
    private fun createSlideAnimation(startOffset: Int, outward: Boolean): Animation {
        val height = container.height
        val fromYDelta = if (outward) 0f else -height.toFloat()
        val toYDelta = if (outward) height.toFloat() else 0f

        val animation = TranslateAnimation(0f, 0f, fromYDelta, toYDelta)
        animation.interpolator = if (outward) {
            ActivityOptionsHelper.Interpolators.decelerate()
        } else {
            ActivityOptionsHelper.Interpolators.accelerate()
        }
        animation.duration = 1500
        animation.startOffset = startOffset.toLong()
        return animation
    }

    // Intentionally does nothing.
    override fun onBackPressed() {}

    companion object

    /**
     * Throws unless completed. The new dialog is shown first, and hide() is posted to the current
     * thread's looper, so this dialog hides after the current call returns.
     */
    private fun completeOnboarding() {
        check(model.isCompleted)

        launcher.dialogManager.show(OnboardingDialog(launcher, model), true)
        Handler().post {
            hide()
        }
    }

}
