/*
 * Shows a purchase-screen background whose content slides up from one item height below its place
 * while fading in, after which the title, subtitle and link fade in one at a time with growing
 * gaps. Each element has its own SpringAnimator, tuned through applyAnimationParams with a
 * different value. The link text is underlined and opens a web page in a custom tab when tapped.
 * On teardown the whole view fades to zero alpha, and the parent teardown runs only after that
 * fade is shown.
 */
package dralalio.launcher.purchase.ui

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.util.WebUtils
import app.purchase.ScreenContext
import common.SpringAnimator
import common.ViewProperties
import common.applyAnimationParams
import common.awaitShown
import common.getDimension
import kotlinx.coroutines.delay

class ProLockedBackgroundOld(screen: ScreenContext) : PurchaseBackground(screen, R.layout.activity_pro_locked_background_2) {
    private val contentView = view.findViewById<View>(R.id.givepro2_content)
    private val titleText = view.findViewById<TextView>(R.id.givepro2_title)
    private val subtitleText = view.findViewById<TextView>(R.id.givepro2_subtitle)
    private val linkText = view.findViewById<TextView>(R.id.givepro2_link)

    /**
     * Used only in teardown, to fade the whole view out.
     */
    private val backgroundAnimator = SpringAnimator(view, ViewProperties.ALPHA).also { applyAnimationParams(it, 80f) }

    private val titleAnimator = SpringAnimator(titleText, ViewProperties.ALPHA).also { applyAnimationParams(it, 10f) }
    private val subtitleAnimator = SpringAnimator(subtitleText, ViewProperties.ALPHA).also { applyAnimationParams(it, 20f) }
    private val linkAnimator = SpringAnimator(linkText, ViewProperties.ALPHA).also { applyAnimationParams(it, 80f) }

    private val contentFadeIn = SpringAnimator(contentView, ViewProperties.ALPHA).also { applyAnimationParams(it, 60f) }
    /**
     * Despite its name, this drives vertical translation rather than alpha, carrying the content
     * from its starting offset back to 0.
     */
    private val contentFadeOut = SpringAnimator(contentView, ViewProperties.TRANSLATION_Y).also { applyAnimationParams(it, 10f) }

    override suspend fun startAnimation() {
        super.startAnimation()

        // Slide the content into place, then reveal title, subtitle and link one after another
        contentView.translationY = activity.getDimension(R.dimen.item_height)
        contentFadeOut.animateToFinalPosition(0f)
        contentFadeIn.animateToFinalPosition(1f)
        // Measured from the content start, the title begins at 400 ms, the subtitle at 800 ms and
        // the link at 1400 ms.
        delay(400)
        titleAnimator.animateToFinalPosition(1f)
        delay(400)
        subtitleAnimator.animateToFinalPosition(1f)
        delay(600)
        linkAnimator.animateToFinalPosition(1f)

        // Suspends until the link is shown, so callers wait for the whole sequence.
        awaitShown(linkAnimator)
    }

    init {
        // ORing keeps any existing paint flags while adding the underline.
        linkText.paintFlags = linkText.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        linkText.setOnClickListener {
            WebUtils.openInCustomTab(activity, "https://blog.example/announcement")
        }
    }

    override suspend fun destroyAndWaitForAnimation() {
        backgroundAnimator.animateToFinalPosition(0f)
        // Waiting here lets the fade play out before the parent tears the view down.
        awaitShown(backgroundAnimator)
        super.destroyAndWaitForAnimation()
    }
}
