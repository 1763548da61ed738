package app.purchase

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Slides the sheet out of sight and calls [onHidden] once it is hidden (at once if it already is).
 */
fun BottomSheetBehavior<*>.awaitSheetHidden(onHidden: () -> Unit) {
    if (state == BottomSheetBehavior.STATE_HIDDEN) {
        onHidden()
        return
    }
    addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                removeBottomSheetCallback(this)
                onHidden()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    })
    isHideable = true
    state = BottomSheetBehavior.STATE_HIDDEN
}
