/*
 * Hooks layout inflation for an activity so every inflated TextView gets its typeface from the
 * font manager. Each view is created by the activity's delegate, and the typeface is swapped only
 * on TextView results. install must run before the first inflation.
 */
package dralalio.launcher.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.view.LayoutInflaterCompat
import dralalio.launcher.text.CustomFontManager
import dralalio.launcher.util.LauncherUtil

public class TypefaceInflaterFactory(
    private val activity: BaseActivity
) : LayoutInflater.Factory2 {

    public companion object {

        public fun install(activity: BaseActivity) {
            val inflater = LayoutInflater.from(activity)
            // A LayoutInflater accepts only one factory, so this one is set only when none is
            // present yet.
            if (inflater.factory == null) {
                LayoutInflaterCompat.setFactory2(inflater, TypefaceInflaterFactory(activity))
            } else if (inflater.factory2 !is TypefaceInflaterFactory) {
                // another factory is already set; it is left in place
            }
        }
    }

    /**
     * The delegate must implement Factory2, or this cast throws when the factory is constructed.
     */
    private val delegate: LayoutInflater.Factory2 =
        activity.delegate as LayoutInflater.Factory2

    /**
     * The font manager is fetched on the first TextView rather than at install time, and it is
     * unsynchronised.
     */
    private val typeface: CustomFontManager by lazy(LazyThreadSafetyMode.NONE) { activity.appComponent().fontManager }

    override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
        val view = delegate.onCreateView(parent, name, context, attrs)
        if (view is TextView) applyTypeface(view)
        return view
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        val view = delegate.onCreateView(name, context, attrs)
        if (view is TextView) applyTypeface(view)

        return view
    }

    /**
     * Maps the view's current typeface, from XML or style, to the manager's replacement.
     */
    private fun applyTypeface(view: TextView) {
        view.typeface = typeface.resolveTypeface(view.typeface)
    }
}
