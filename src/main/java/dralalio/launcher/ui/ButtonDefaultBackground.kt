/*
 * Builds a rounded Material button with fixed padding, a minimum height, centred text, a thin
 * stroke, the app's typeface and an appear animator for state changes. Everything is set in init,
 * so buttons from XML and from code look the same. Subclasses apply their own colours after this
 * init runs. The companion extension joins a title and a smaller subtitle into one two-line label.
 */
package dralalio.launcher.ui

import android.animation.AnimatorInflater
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.Gravity
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import com.google.android.material.button.MaterialButton
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import extensions.resolveDimension

public open class ButtonDefaultBackground @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : MaterialButton(context, attrs, defStyleAttr) {

    init {
        val largeCornerRadius = resources.getDimension(R.dimen.corner_radius_button)
        val shapeAppearanceModel = ShapeAppearanceModel.Builder().apply {
            setAllCorners(CornerFamily.ROUNDED, largeCornerRadius)
        }

        val horizontalPaddingPx = context.resolveDimension(R.dimen.spacing_mtrl_8)
        val verticalPaddingPx = context.resolveDimension(R.dimen.spacing_mtrl_icon)
        // Uses no extra spacing and a 1.25 multiplier, so a 16px line becomes 20px and two-line
        // labels have room.
        setLineSpacing(0f, 1.25f)
        setPadding(horizontalPaddingPx, verticalPaddingPx, horizontalPaddingPx, verticalPaddingPx)

        minHeight = context.resolveDimension(R.dimen.button_min_height)
        gravity = Gravity.CENTER
        strokeWidth = context.resources.getDimensionPixelSize(dralalio.launcher.R.dimen.stroke_small)
        this.shapeAppearanceModel = shapeAppearanceModel.build()

        val styledAttrs = context.obtainStyledAttributes(attrs, intArrayOf(R.attr.textAppearanceButton))
        typeface = LauncherApplication.getOrCreateComponent(context).fontManager.fontSet.selectTypeface(true, true)
        stateListAnimator = AnimatorInflater.loadStateListAnimator(context, R.animator.motion_appear)
        styledAttrs.recycle()
    }

    companion object {

        /**
         * When the subtitle is null or empty, the receiver is returned unchanged, even if it is
         * null. Otherwise a new spannable is built: the title, a newline, then the subtitle scaled
         * to 0.857 of the text size, so 14sp text gives a 12sp subtitle.
         */
        fun CharSequence?.withSubtitle(subtitle: CharSequence?): CharSequence? {
            var result = this
            if (subtitle != null && subtitle.isNotEmpty()) {
                val secondarySpans = RelativeSizeSpan(0.857142857f)
                result = SpannableStringBuilder().apply {
                    append(this@withSubtitle)
                    append('\n')
                    append(subtitle, secondarySpans, 0)
                }
            }
            return result
        }
    }
}
