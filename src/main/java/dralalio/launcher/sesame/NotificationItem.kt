package dralalio.launcher.sesame

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.LruCache
import android.view.View
import androidx.core.content.ContextCompat
import dralalio.launcher.R
import dralalio.launcher.dialog.ConfirmationDialog
import dralalio.launcher.util.IntentUtils
import java.lang.ref.WeakReference

class NotificationItem {

    private object SesameDialogHelper : () -> LruCache<String, RowState> {
        override fun invoke(): LruCache<String, RowState> = LruCache(64)
    }

    private class SesameDialogBuilder(
        private val owner: NotificationItem,
        private val context: Context,
        private val enabled: Boolean,
        private val hasExtraText: Boolean,
        private val isDisableMode: Boolean,
        private val reference: WeakReference<*>,
    ) : (ConfirmationDialog.Builder) -> Unit {
        override fun invoke(builder: ConfirmationDialog.Builder) {
            builder.setCheckboxTextRes(R.string.action_do_not_ask_again)

            // Called with its default argument.
            builder.addDismissListener()

            builder.setIconRes(R.drawable.ic_sesame)

            if (owner.isSesameAvailable()) {
                val message: CharSequence = context.getText(R.string.sesame_body)

                val swipeUpInstructions: CharSequence = context.getText(R.string.sesame_instruction)
                val spannable = SpannableStringBuilder().apply {
                    append(message)
                    append('\n')
                    append(swipeUpInstructions, object : ClickableSpan() {
                        override fun onClick(view: View) {
                            IntentUtils.openInCustomTab(
                                context,
                                "https://help.app.example/article/20-sesame-integration",
                            )
                        }

                        override fun updateDrawState(textPaint: TextPaint) {
                            textPaint.color = ContextCompat.getColor(context, R.color.hyperlink)
                            textPaint.isUnderlineText = true
                        }
                    }, 0)

                    if (enabled && hasExtraText) {
                        append('\n')
                        append(context.getText(R.string.sesame_for_inactive))
                        append(' ')
                        append(
                            context.getString(
                                R.string.sesame_for_inactive_reason,
                                context.getString(2131821051),
                            ),
                        )
                    }
                }

                builder.setMessage(spannable, true)
                if (enabled) {
                    if (isDisableMode) {
                        builder.addButton(R.string.hint_open_sesame)
                    } else {
                        builder.addButton(R.string.sesame_disable_for_inactive) { _, _ ->
                            owner.updateState(enabled = true, reference)
                        }
                    }
                } else {
                    builder.setPreviewFeature(owner.getSettings().isPreviewEnabled, showPreviewImage = false)
                }
            } else {
                // Sesame is not available: link to the help article instead.
                builder.setTitleRes(R.string.sesame_body)
                builder.addButton(R.string.sesame_instruction, onClickListener = { _, _ ->
                    IntentUtils.openInCustomTab(
                        context,
                        "https://help.app.example/article/20-sesame-integration",
                    )
                })
            }

            if (isDisableMode) {
                builder.setPositiveButtonRes(R.string.action_no) { _, _ ->
                    owner.updateState(enabled = false, reference)
                }
            } else {
                builder.setPositiveButtonRes(R.string.action_yes) { _, _ ->
                    if (enabled) {
                        owner.setEnabledFlag(true)
                        owner.refreshSwitches()
                    } else {
                        owner.setAlternateFlag(true)
                        owner.refreshAlternate()
                    }
                }
            }
        }
    }
}
