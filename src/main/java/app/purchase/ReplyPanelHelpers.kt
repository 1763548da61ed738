package app.purchase

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import common.resolveColorAttr

// Helpers of the notification reply panel (NotificationReplyDialog).

/** The colour that the theme of [context] gives to the attribute [attr]. */
internal fun tint(context: Context, attr: Int): Int = context.resolveColorAttr(attr)

/** The drawable [id] inflated in [context] (vector drawables and theme attributes included). */
internal fun getDrawableCompat(context: Context, id: Int): Drawable? = AppCompatResources.getDrawable(context, id)

/** The panel's "open app" button: opens [item] (the long-pressed item) and closes the panel. */
class ClickLauncher(
    private val dialog: NotificationReplyDialog,
    private val item: ScreenItem,
    private val model: ActionsDialogModel
) : View.OnClickListener {
    override fun onClick(v: View) {
        item.open(model.launcher, v)
        dialog.dismiss()
    }
}

/**
 * The panel's loading overlay: it takes the taps meant for the rows under it; a tap stops waiting for the
 * notifications and shows the rows as they are.
 */
class ClickDelegate(private val model: ActionsDialogModel) : View.OnClickListener {
    override fun onClick(v: View) {
        model.loading.value = false
    }
}

/** Logs when the reply field gains or loses the focus (the keyboard follows the focus). */
object FocusLogger : View.OnFocusChangeListener {
    private const val TAG = "ReplyField"

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        Log.d(TAG, if (hasFocus) "focus gained" else "focus lost")
    }
}
