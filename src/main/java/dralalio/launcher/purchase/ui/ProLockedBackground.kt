/*
 * Builds and runs a locked-premium screen backdrop. The constructor fills a list with an optional
 * promotion, benefit lines, a changelog section and two link actions, then hides the root view
 * until startAnimation fades it in. The list must sit below a header whose height is known only
 * after layout. So that setup runs at once if the list is already laid out, and otherwise once
 * from a one-shot layout listener. The list's bottom padding is stored at that point,
 * onStateChanged later adds the incoming bottom inset to it, and teardown fades the view out
 * before the base class destroys it.
 */
package dralalio.launcher.purchase.ui

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.WindowInsets
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import app.purchase.ProLockedAdapter
import app.purchase.ScreenContext
import common.applyInsetsListener
import common.awaitAnimationEnd
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.ui.MotionLayoutRubberBandChild
import dralalio.launcher.ui.RubberBandLayout
import dralalio.launcher.util.ActivityOptionsHelper
import dralalio.launcher.util.UrlUtils

internal class ProLockedBackground(screen: ScreenContext) : PurchaseBackground(
    screen = screen,
    layoutId = R.layout.background_pro_locked
) {

    private val settings: LauncherHost
    val context: Context

    private val list: RecyclerView

    private var bottomPadding = 0

    init {
        // screen.prepare() runs before anything reads screen.launcher or looks up views in the
        // inflated layout.
        screen.prepare()

        settings = screen.launcher.host
        context = settings.context

        list = view.findViewById(R.id.list)

        // Starts fully transparent so the fade-in in startAnimation begins from invisible.
        view.alpha = 0.0f

        val adapter = ProLockedAdapter(screen.launcher.host)

        val promo = scope.promotion

        // Each item gets the next number in display order. With a promotion, the promotion takes 0
        // and the first benefit 1; without one, the first benefit takes 0.
        var index = 0

        val adapterItems = buildList {

            if (promo != null) {
                add(ProLockedAdapter.PromotionItem(index++, promo.title, promo.icon, promo.endTime))
            }

            add(ProLockedAdapter.KindedTextItem(index++, context.getString(R.string.pro_locked_why_pro_item_1_title), ProLockedAdapter.PromoKind.BENEFIT))
            add(ProLockedAdapter.KindedTextItem(index++, context.getString(R.string.pro_locked_why_pro_item_2_title), ProLockedAdapter.PromoKind.BENEFIT))
            add(ProLockedAdapter.KindedTextItem(index++, context.getString(R.string.pro_locked_why_pro_item_3_title), ProLockedAdapter.PromoKind.BENEFIT))
            add(ProLockedAdapter.KindedTextItem(index++, context.getString(R.string.pro_locked_why_pro_item_4_title), ProLockedAdapter.PromoKind.BENEFIT))

            add(ProLockedAdapter.HeaderItem(index++, context.getString(R.string.pro_locked_changelog_title)))

            add(ProLockedAdapter.KindedTextItem(index++, context.getString(R.string.pro_upgrade_item_1_description), ProLockedAdapter.PromoKind.WIP))
            add(ProLockedAdapter.KindedTextItem(index++, context.getString(R.string.pro_upgrade_item_2_description), ProLockedAdapter.PromoKind.WIP))
            add(ProLockedAdapter.KindedTextItem(index++, context.getString(R.string.pro_upgrade_item_3_description), ProLockedAdapter.PromoKind.WIP))

            add(ProLockedAdapter.HeaderItem(index++, context.getString(R.string.pro_locked_learn_more_title)))
            add(ProLockedAdapter.ActionItem(index++, context.getString(R.string.pro_locked_feature_page)) {
                UrlUtils.openUrl(context, "https://help.app.example/article/premium-features")
            })
            add(ProLockedAdapter.ActionItem(index++, context.getString(R.string.pro_locked_blog_post)) {
                UrlUtils.openUrl(context, "https://blog.app.example/announcing-premium")
            })
        }

        adapter.submitItems(adapterItems)

        list.adapter = adapter

        // Header height and list width are zero before layout, which would give a wrong clip and
        // padding, so in that case the same steps wait for LayoutChangeListener.
        if (ViewCompat.isLaidOut(list) && !list.isLayoutRequested) {
            // Records the padding before the header height is added to the top; only the bottom
            // value is kept.
            setBottomPadding(list.paddingBottom)

            val header = view.findViewById<View>(R.id.header)

            // push the list below the header and clip it at the header's middle
            val h = header.height
            // The clip starts halfway down the header, so a 120 px header gives a clip top of 60
            // and adds 120 to the top padding; the bottom is unbounded so nothing below is cut.
            list.clipBounds = Rect(0, (h / 2.0f).toInt(), list.width, Int.MAX_VALUE)
            list.setPadding(
                list.paddingLeft,
                list.paddingTop + h,
                list.paddingRight,
                list.paddingBottom
            )
            // Returns to the first item after the top padding has changed.
            list.scrollToPosition(0)
        } else {
            list.addOnLayoutChangeListener(LayoutChangeListener(list))
        }

        (view.findViewById<MotionLayoutRubberBandChild>(R.id.frame)).apply {
            // The frame's top padding follows the system top inset.
            applyInsetsListener(InsetsListener)

            rubberBandLayout = view.findViewById<RubberBandLayout>(R.id.rubber_band)
        }
    }

    /**
     * Runs the header-dependent setup from the init block once, after the list's first layout.
     */
    private inner class LayoutChangeListener(val list: RecyclerView) : View.OnLayoutChangeListener {

        override fun onLayoutChange(
            view: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // Removed first so later layouts don't add the header height to the top padding again.
            view.removeOnLayoutChangeListener(this)

            setBottomPadding(list.paddingBottom)

            val header = this@ProLockedBackground.view.findViewById<View>(R.id.header)

            val h = header.height
            list.clipBounds = Rect(0, (h / 2.0f).toInt(), list.width, Int.MAX_VALUE)
            list.setPadding(
                list.paddingLeft,
                list.paddingTop + h,
                list.paddingRight,
                list.paddingBottom
            )
            list.scrollToPosition(0)
        }
    }

    fun setBottomPadding(padding: Int) {
        this.bottomPadding = padding
    }

    private object InsetsListener : (View, WindowInsets, Rect, Rect) -> Unit {

        /**
         * Replaces the top padding with the system window top inset rather than adding to it; the
         * padding and margin rects passed in are not used.
         */
        override fun invoke(view: View, windowInsets: WindowInsets, padding: Rect, margin: Rect) {
            val topInset = windowInsets.systemWindowInsetTop

            view.setPadding(
                view.paddingLeft,
                topInset,
                view.paddingRight,
                view.paddingBottom
            )
        }
    }

    /**
     * Sums from the stored value rather than the current padding, so repeated calls don't pile up:
     * a bottomPadding of 16 and an inset of 48 give 64 each time.
     */
    override fun onStateChanged(bottomInset: Int) {
        // the list keeps its own bottom padding on top of the inset
        list.setPadding(
            list.paddingLeft,
            list.paddingTop,
            list.paddingRight,
            bottomInset + bottomPadding
        )
    }


    override suspend fun startAnimation() {
        // The base animation finishes before this fade-in starts, and the call suspends until the
        // fade ends.
        super.startAnimation()

        val animator =
            ActivityOptionsHelper.fadeInAnimator(view)
        animator.awaitAnimationEnd()
    }

    override suspend fun destroyAndWaitForAnimation() {
        // The fade-out completes before the base class destroy runs.
        val animator =
            ActivityOptionsHelper.fadeOutAnimator(view)
        animator.awaitAnimationEnd()

        super.destroyAndWaitForAnimation()
    }
}
