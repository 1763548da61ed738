/*
 * Sets a view's bottom margin to the bottom system window inset; invoke and applyBottomInset do
 * the same work.
 */
package dralalio.launcher.purchase.ui

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets

internal object BottomInsetApplier : (View, WindowInsets, Rect, Rect) -> Unit {
  override fun invoke(v: View, windowInsets: WindowInsets, initialPadding: Rect, initialMargin: Rect) {
    applyBottomInset(v, windowInsets, initialPadding, initialMargin)
  }

  fun applyBottomInset(v: View, windowInsets: WindowInsets, initialPadding: Rect, initialMargin: Rect) {
    (v.layoutParams as ViewGroup.MarginLayoutParams).apply {
      bottomMargin = windowInsets.systemWindowInsetBottom
    }.also {
      // Assigning the params back makes the view request a layout with the new margin.
      v.layoutParams = it
    }
  }
}
