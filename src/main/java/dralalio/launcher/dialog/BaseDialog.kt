/*
 * Shows a dialog as a bottom sheet by adding a dismiss overlay and a container to the host's root
 * layout, starting the sheet hidden, and on the sheet's first layout applying insets and moving it
 * to expanded or collapsed. A BottomSheetBehavior callback fades the overlay with the slide offset
 * and keeps hardware layers on sheet and overlay until the first non-settling state. Subclasses
 * hook in through onStateChanged, onSlide, onSettled, onHidden, isExpandable and bottomInsetView.
 * dismiss sets hiding so inset passes stop changing the state, then hands onHidden to
 * awaitSheetHidden.
 */
package dralalio.launcher.dialog

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import androidx.annotation.LayoutRes
import app.purchase.InitialSpacing
import app.purchase.applyInsetsListener
import app.purchase.awaitSheetHidden
import dralalio.launcher.R
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * UI holder for dialogs shown as a bottom sheet above a dismiss overlay.
 */
abstract class BaseDialog<DM: SelectionViewHolder> internal constructor(
    host: DialogHost,
    dialog: DM,
    @LayoutRes override val layoutResId: Int,
) : DialogContentHolder<DM>(host, dialog), ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Both views are added to host.rootLayout in init, overlay first, so the container is drawn
     * above it.
     */
    val dismissView: DialogDismissView = inflater.inflate(
        R.layout.view_dialog_dismiss, host.rootLayout, false) as DialogDismissView
    final override val container: ViewGroup = inflater.inflate(
        R.layout.view_dialog_container, host.rootLayout, false) as ViewGroup
    val sheet: ViewGroup = inflateContent()

    /** The dialog's own content, inflated from [layoutResId]. */
    val rootView: ViewGroup
        get() = sheet
    val layoutInflater: LayoutInflater
        get() = inflater

    /**
     * Stays true until the callback reports a state other than SETTLING; only then are the layers
     * reset, once.
     */
    private var settling = true
    private val behavior: BottomSheetBehavior<View> = BottomSheetBehavior.from<View>(sheet)
    /**
     * Set by dismiss so that inset passes during the hide cannot reopen the sheet through
     * updateState.
     */
    private var hiding = false

    init {
        host.rootLayout.addView(dismissView)
        host.rootLayout.addView(container)
        dismissView.alpha = 0f
        container.setOnClickListener { hide() }

        // updateState only moves a sheet that is hidden or settling, so this starting state is
        // what lets the first inset pass open it.
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(view: View, newState: Int) {
                this@BaseDialog.onStateChanged(view, newState)
                if (settling) {
                    if (newState == BottomSheetBehavior.STATE_SETTLING) {
                        sheet.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                        dismissView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    } else {
                        onSettled()
                    }
                }
            }

            override fun onSlide(view: View, slideOffset: Float) {
                this@BaseDialog.onSlide(view, slideOffset)
                // The offset is negative between collapsed and hidden: -0.25 gives alpha 0.75, and
                // any offset of 0 or more keeps the overlay opaque.
                dismissView.alpha = if (slideOffset < 0) 1f + slideOffset else 1f
            }
        })
        // Removed in onGlobalLayout, so inset setup runs after the first layout only.
        sheet.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onBind() {
    }

    protected open fun onStateChanged(view: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            hide()
        }
    }

    protected open fun onSlide(view: View, slideOffset: Float) {
    }

    @SuppressLint("SwitchIntDef")
    private fun updateState(expanded: Boolean) {
        if (hiding) {
            return
        }
        // An expanded sheet only gets its overlay forced opaque; collapsed or dragging sheets are
        // left where the user put them.
        when (behavior.state) {
            BottomSheetBehavior.STATE_EXPANDED -> {
                dismissView.alpha = 1f
                return
            }
            BottomSheetBehavior.STATE_SETTLING, BottomSheetBehavior.STATE_HIDDEN -> { }
            else -> return
        }
        behavior.state = if (expanded) BottomSheetBehavior.STATE_EXPANDED else
            BottomSheetBehavior.STATE_COLLAPSED
    }

    protected open val isExpandable: Boolean
        get() = true

    protected open fun onHidden() {
        // Removes the views in the reverse of the order init added them.
        host.rootLayout.removeView(container)
        host.rootLayout.removeView(dismissView)
    }

    override fun dismiss() {
        super.dismiss()
        // Set before waiting, so insets dispatched during the hide leave the state alone.
        hiding = true
        behavior.awaitSheetHidden { onHidden() }
    }

    override fun onGlobalLayout() {
        sheet.viewTreeObserver.removeOnGlobalLayoutListener(this)

        // Each inset dispatch recomputes the margin, e.g. cutout 0 plus status bar 24 gives a top
        // margin of 24, and runs updateState again.
        container.applyInsetsListener { v: View, systemBarInsets: WindowInsets, _: InitialSpacing, displayCutoutInsets: InitialSpacing ->
            val layoutParams = v.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = displayCutoutInsets.top + systemBarInsets.systemWindowInsetTop
            v.layoutParams = layoutParams
            updateState(isExpandable)
        }
        // The bottom padding becomes cutout bottom plus navigation inset, replacing any bottom
        // padding from the layout.
        bottomInsetView.applyInsetsListener(BottomInsetPadding)
    }

    protected open fun onSettled() {
        sheet.setLayerType(View.LAYER_TYPE_NONE, null)
        dismissView.setLayerType(View.LAYER_TYPE_NONE, null)
        settling = false
    }

    protected open val bottomInsetView: View
        get() = sheet

    private object BottomInsetPadding : (View, WindowInsets, InitialSpacing, InitialSpacing) -> Unit {
        override fun invoke(p1: View, p2: WindowInsets, p3: InitialSpacing, p4: InitialSpacing) =
            applyBottomPadding(p1, p2, p3, p4)

        private fun applyBottomPadding(v: View, insets: WindowInsets, displayCutout: InitialSpacing, initial: InitialSpacing) {
            val padding = displayCutout.bottom + insets.systemWindowInsetBottom
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, padding)
        }
    }
}
