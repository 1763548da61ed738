/*
 * Fills a shared dialog layout from a ConfirmDialog model and wires up its two buttons. All
 * binding happens once, in the constructor: each optional model field either shows its view with
 * that value or hides the view with GONE. Optional callbacks receive the custom view and the
 * message view so they can adjust them further. A button press records that a choice was made,
 * runs the model's callback and may hide the dialog. On unbind that flag goes to the checked
 * callback, and on dismissal the registered listeners run once and are then dropped.
 */
package dralalio.launcher.dialog

import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.ui.ButtonDefaultBackground

open class DialogContentView(host: DialogHost, model: ConfirmDialog) : BaseDialog<ConfirmDialog>(host, model, R.layout.dialog_content) {

    private val titleView: TextView = rootView.findViewById(R.id.alertTitle)
    private val messageView: TextView = rootView.findViewById(R.id.message)
    private val iconView: ImageView = rootView.findViewById(R.id.icon)
    private val imageView: ImageView = rootView.findViewById(R.id.checkbox)

    private val positiveButton: TextView = rootView.findViewById(R.id.moveAll)
    private val subtitleView: TextView = rootView.findViewById(R.id.subtitle)
    private val negativeButton: TextView = rootView.findViewById(R.id.moveOne)

    private val divider: View = rootView.findViewById(R.id.divider)

    /**
     * These run after the base dismissal handling and are then cleared, so a listener registered
     * once fires on one dismissal only.
     */
    private val dismissListeners = mutableListOf<OnDismissListener>()

    // Set once one of the buttons was pressed; reported to the checked callback on unbind.
    private var clicked: Boolean = false

    init {
        // A non-zero theme is used as a layout resource: it is inflated into customView, and
        // neutralCallback receives the inflated view to fill it.
        if (model.theme != 0) {
            val container = rootView.findViewById<ViewGroup>(R.id.customView)
            container.visibility = View.VISIBLE
            val view = layoutInflater.inflate(model.theme, container, false)
            container.addView(view)
            model.neutralCallback?.invoke(this, view)
        }

        val title = model.title
        if (title != null && !title.isEmpty()) {
            titleView.visibility = View.VISIBLE
            titleView.text = title
        } else {
            titleView.visibility = View.GONE
        }

        if (model.message != null) {
            messageView.visibility = View.VISIBLE
            if (model.autoDismiss) {
                messageView.movementMethod = LinkMovementMethod.getInstance()
                messageView.setText(model.message, TextView.BufferType.SPANNABLE)
            } else {
                messageView.text = model.message
            }
        } else {
            messageView.visibility = View.GONE
        }

        // This second pass decides the final state: a null or empty message ends up hidden, and a
        // non-empty one is set again as its text, while the movement method chosen above stays in
        // place.
        val message = model.message
        if (message != null && !message.isEmpty()) {
            messageView.visibility = View.VISIBLE
            messageView.text = message
        } else {
            messageView.visibility = View.GONE
        }
        // Runs last, so the callback sees the message's final text and visibility.
        model.messageInitCallback?.invoke(this, messageView)

        val image = model.checkboxIcon
        if (image != null) {
            imageView.visibility = View.VISIBLE
            // Clears the tint only when the model is not checked by default, so the drawable shows
            // its own colours.
            if (!model.checkedByDefault) {
                imageView.setImageTintList(null)
            }
            imageView.setImageDrawable(image)
        } else {
            imageView.visibility = View.GONE
        }

        if (model.icon != null) {
            iconView.visibility = View.VISIBLE
            iconView.setImageDrawable(model.icon)
        } else {
            iconView.visibility = View.GONE
        }

        val checkBoxText = model.checkboxText
        // The positive button gets text only when checkboxText is set, combined with positiveText
        // through withSubtitle; without checkboxText the button stays hidden whatever positiveText
        // holds.
        val positiveText = if (checkBoxText != null) with(ButtonDefaultBackground) { checkBoxText.withSubtitle(model.positiveText) } else null
        if (positiveText != null && !positiveText.isEmpty()) {
            positiveButton.visibility = View.VISIBLE
            positiveButton.text = positiveText
        } else {
            positiveButton.visibility = View.GONE
        }

        val subtitleText = model.negativeText
        if (subtitleText != null && !subtitleText.isEmpty()) {
            subtitleView.visibility = View.VISIBLE
            subtitleView.text = subtitleText
        } else {
            subtitleView.visibility = View.GONE
        }

        val moveOneText = model.footer
        if (moveOneText != null && !moveOneText.isEmpty()) {
            negativeButton.visibility = View.VISIBLE
            negativeButton.text = moveOneText
        } else {
            negativeButton.visibility = View.GONE
        }

        positiveButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                // Marked first, so the flag is set whatever the callback does.
                clicked = true
                model.positiveCallback?.invoke(this@DialogContentView, view)
                if (model.dismissOnClick) {
                    hide()
                }
            }
        })

        negativeButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                clicked = true
                model.negativeCallback?.invoke(this@DialogContentView, view)
                if (model.dismissOnClick) {
                    hide()
                }
            }
        })

        // The divider appears only for models that are cancelable on touch outside.
        divider.visibility = if (model.cancelableOnTouchOutside) View.VISIBLE else View.GONE
    }

    /**
     * Passes on whether either button was pressed before the base class unbinds.
     */
    override fun onUnbind() {
        model.checkedCallback?.invoke(this, clicked)
        super.onUnbind()
    }

    fun addDismissListener(listener: OnDismissListener) {
        dismissListeners.add(listener)
    }

    override fun onDismissed() {
        super.onDismissed()

        for (listener in dismissListeners) {
            listener.onDismiss()
        }
        dismissListeners.clear()
    }

    interface OnDismissListener {
        fun onDismiss()
    }
}
