/*
 * A text view that, on creation, reads its fontStyle attribute and replaces its typeface with the
 * one the app-wide typefaces resolver picks.
 */
package dralalio.launcher.text

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication

class CustomTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr)
{
    init
    {
        val styledAttrs = context.obtainStyledAttributes(attrs, intArrayOf(R.attr.fontStyle))
        val typefaces = LauncherApplication.component(context).typefaces

        typeface = typefaces.resolve(typeface, styledAttrs)

        // Recycled only after resolve has returned.
        styledAttrs.recycle()
    }
}
