package dralalio.launcher.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import app.purchase.EntryPoint
import app.purchase.PurchaseModel
import dralalio.launcher.R

open class ConfirmDialog(
    private val context: Context,
    val cancelable: Boolean,
    builder: (Builder) -> Unit
) : SelectionViewHolder() {
    val title: CharSequence
    val message: CharSequence?
    val positiveCallback: ((DialogContentView, View) -> Unit)?
    val negativeCallback: ((DialogContentView, View) -> Unit)?
    val checkedCallback: ((DialogContentView, Boolean) -> Unit)?
    private val dismissCallback: ((DialogContentView) -> Unit)?
    val checkboxText: CharSequence?
    var positiveText: CharSequence?
        private set
    var negativeText: CharSequence?
    val footer: CharSequence?
    val icon: Drawable?
    val checkboxIcon: Drawable?
    val checkedByDefault: Boolean
    val autoDismiss: Boolean
    val theme: Int
    val neutralCallback: ((DialogContentView, View) -> Unit)?
    val cancelableOnTouchOutside: Boolean
    val dismissOnClick: Boolean
    /** Runs with the dialog and its message view while the dialog is built ([Builder.message]). */
    val messageInitCallback: ((DialogContentView, View) -> Unit)?

    init {
        val settings = Builder()
        // The setup lambda runs before any property below is assigned, and its values are copied
        // only once it returns.
        builder(settings)
        // A title is required; everything else may stay unset
        title = checkNotNull(settings.title) { "Title cannot be null" }
        message = settings.message
        positiveCallback = settings.positiveCallback
        negativeCallback = settings.negativeCallback
        checkedCallback = settings.checkedCallback
        dismissCallback = settings.dismissCallback
        checkboxText = settings.checkboxText
        positiveText = settings.positiveText
        negativeText = settings.negativeText
        footer = settings.footer
        icon = settings.icon
        checkboxIcon = settings.checkboxIcon
        checkedByDefault = settings.checkedByDefault
        autoDismiss = settings.autoDismiss
        theme = settings.theme
        neutralCallback = settings.neutralCallback
        cancelableOnTouchOutside = settings.cancelableOnTouchOutside
        dismissOnClick = settings.dismissOnClick
        messageInitCallback = settings.messageInitCallback
        // Showing comes after every property is assigned, so the dialog manager only gets a fully
        // built dialog.
        if (settings.showWhenBuilt) {
            dralalio.launcher.core.LauncherApplication.getOrCreateComponent(context).dialogManager.show(this)
        }
    }

    /**
     * Each call makes a new content view bound to this dialog.
     */
    override fun startImageLoad(host: DialogHost): DialogPresenter<out SelectionViewHolder> {
        return DialogContentView(host, this)
    }

    inner class Builder() {
        /**
         * The title of the dialog. Must be set before the dialog is built.
         */
        var title: CharSequence? = null

        /**
         * The text displayed in the dialog window.
         */
        var message: CharSequence? = null
            private set

        /**
         * The icon used for the dialog.
         */
        var icon: Drawable? = null

        /**
         * The icon displayed next to the checkbox.
         */
        var checkboxIcon: Drawable? = null
            private set

        var checkboxText: CharSequence? = null

        var positiveText: CharSequence? = null
            private set

        var negativeText: CharSequence? = null

        var footer: CharSequence? = null
            private set

        var positiveCallback: ((DialogContentView, View) -> Unit)? = null
            private set

        var negativeCallback: ((DialogContentView, View) -> Unit)? = null

        var neutralCallback: ((DialogContentView, View) -> Unit)? = null
            private set

        /**
         * Called when the checkbox is toggled.
         */
        var checkedCallback: ((DialogContentView, Boolean) -> Unit)? = null

        var dismissCallback: ((DialogContentView) -> Unit)? = null
            private set

        var autoDismiss = false
            private set

        var checkedByDefault = true

        var cancelableOnTouchOutside = false
            private set

        var theme: Int = 0
            private set

        /**
         * Whether a click on a button also closes the dialog (after its callback ran).
         */
        var dismissOnClick = true

        /**
         * @param titleReference Resource ID for the title of the dialog
         */
        fun setTitleRes(titleReference: Int) {
            title = context.getText(titleReference)
        }

        /**
         * @see setTitleRes
         */
        fun setTitle(titleReference: Int) {
            setTitleRes(titleReference)
        }

        /**
         * @param messageReference Resource ID for the text of the dialog
         *
         * @see setMessage
         */
        fun setMessageRes(messageReference: Int, autoDismiss: Boolean = false) {
            setMessage(context.getText(messageReference), autoDismiss)
        }

        /**
         * @param message Text of the dialog
         */
        fun setMessage(message: CharSequence?, autoDismiss: Boolean = false) {
            this.message = message
            // autoDismiss is tied to the message, so setting the message again without the flag
            // resets it to false.
            this.autoDismiss = autoDismiss
        }

        /**
         * @see setMessageRes
         */
        fun setMessage(messageReference: Int, autoDismiss: Boolean = false) {
            setMessageRes(messageReference, autoDismiss)
        }

        /**
         * @param drawableReference Resource ID for the icon of the dialog
         */
        fun setIconRes(drawableReference: Int) {
            icon = context.getDrawable(drawableReference)
        }

        /**
         * @param drawableReference Resource ID for the checkbox icon
         *
         * @see setCheckboxIcon
         */
        fun setCheckboxIconRes(drawableReference: Int, checkedByDefault: Boolean) {
            setCheckboxIcon(context.getDrawable(drawableReference), checkedByDefault)
        }

        /**
         * @param positiveDrawable [Drawable] shown next to the checkbox
         * @param checkedByDefault whether the checkbox starts checked
         */
        fun setCheckboxIcon(positiveDrawable: Drawable?, checkedByDefault: Boolean) {
            this.checkboxIcon = positiveDrawable
            // Setting the checkbox icon always resets checkedByDefault, which otherwise starts as
            // true.
            this.checkedByDefault = checkedByDefault
        }

        /**
         * Sets whether the dialog can be cancelled by touching outside of it.
         */
        fun setCancelable(cancelable: Boolean = true) {
            // This sets cancelableOnTouchOutside only; the constructor's cancelable flag is
            // separate.
            this.cancelableOnTouchOutside = cancelable
        }

        fun setPositiveAction(listener: ((DialogContentView, View) -> Unit)? = null) {
            // The label defaults to och_confirm and, like every setPositiveButtonRes call, lands
            // in footer.
            setPositiveButtonRes(R.string.och_confirm, listener)
        }

        /**
         * @see setPositiveButtonRes
         */
        fun setPositiveAction(textReference: Int, listener: ((DialogContentView, View) -> Unit)?) {
            setPositiveButtonRes(textReference, listener)
        }

        /**
         * @param textReference Resource ID of the main button's label ([checkboxText])
         */
        fun setCheckboxTextRes(textReference: Int) {
            checkboxText = context.getText(textReference)
        }

        /**
         * @param callback The Callback used when the button is clicked
         */
        fun setNegativeButton(purchase: Boolean, callback: ((DialogContentView, View) -> Unit)? = null) {
            // This fills the footer button and negativeCallback, not negativeText.
            setPositiveButtonRes(if (purchase) R.string.och_purchase else R.string.och_close, callback)
        }

        fun setCancelButton(isProduct: Boolean, callback: ((DialogContentView, View) -> Unit)?) {
            // Only the first text is passed, so positiveText and negativeText end up null and the
            // callback becomes positiveCallback.
            setNegativeButtonRes(if (isProduct) 2131820658 else 2131820652, callback = callback)
        }

        /**
         * @param positiveDisplayTxtId The resource used as the text to be displayed
         * @param callback The Callback used when the button is clicked
         *
         * @see setPositiveButton
         */
        fun setPositiveButtonRes(positiveDisplayTxtId: Int, callback: ((DialogContentView, View) -> Unit)? = null) {
            setPositiveButton(context.getText(positiveDisplayTxtId), callback)
        }

        /**
         * @param text The text to be displayed
         * @param callback The Callback used when the button is clicked
         */
        fun setPositiveButton(text: CharSequence?, callback: ((DialogContentView, View) -> Unit)?) {
            // The label goes to footer and the callback to negativeCallback; positiveText and
            // positiveCallback are set only through setButtons.
            this.footer = text
            this.negativeCallback = callback
        }

        /**
         * @see setPositiveButtonRes (the second button, [footer])
         */
        fun setPositiveButton(textReference: Int, callback: ((DialogContentView, View) -> Unit)? = null) {
            setPositiveButtonRes(textReference, callback)
        }

        /**
         * The main button labelled [textReference] that only closes the dialog.
         *
         * @see setNegativeButtonRes
         */
        fun setNegativeButton(textReference: Int) {
            setNegativeButtonRes(textReference)
        }

        /**
         * Resource IDs of 0 leave the matching text unset.
         *
         * @see setButtons
         */
        fun setNegativeButtonRes(negativeTxt: Int, positiveDisplayTxtId: Int = 0, neutralTxtId: Int = 0, callback: ((DialogContentView, View) -> Unit)? = null) {
            // negativeTxt is always resolved, so it must name a real resource; only the other two
            // IDs may be 0.
            setButtons(context.getText(negativeTxt), let { if (positiveDisplayTxtId != 0) context.getText(positiveDisplayTxtId) else null }, let { if (neutralTxtId != 0) context.getText(neutralTxtId) else null }, callback)
        }

        fun setTheme(theme: Int, callback: ((DialogContentView, View) -> Unit)?) {
            this.theme = theme
            this.neutralCallback = callback
        }

        /**
         * A view inflated from [layout] under the title; [callback] binds it once it is inflated.
         *
         * @see setTheme
         */
        fun setContent(layout: Int, callback: ((DialogContentView, View) -> Unit)?) {
            // The layout ID is stored in theme and the callback becomes neutralCallback.
            setTheme(layout, callback)
        }

        /**
         * @param callback The Callback used when the button is clicked
         */
        fun setButtons(checkboxText: CharSequence? = null, positiveText: CharSequence? = null, negativeText: CharSequence? = null, callback: ((DialogContentView, View) -> Unit)? = null) {
            // Every call replaces all four values and clears any argument left out to null, so a
            // later call undoes the button texts and callback of an earlier one.
            this.checkboxText = checkboxText
            this.positiveText = positiveText
            this.negativeText = negativeText
            this.positiveCallback = callback
        }

        fun setPreviewFeature(feature: PurchaseModel, cancel: Boolean = false) {
            feature.createPurchaseButton(cancel, EntryPoint.FEATURE_PREVIEW).let {
                // The purchase button's title becomes checkboxText and its message positiveText;
                // negativeText is cleared.
                setButtons(it.title, it.message, callback = SelectionClickForwarder(it))
            }
        }

        /**
         * Either branch fills the setButtons group, and the footer button set last is separate
         * from it, so neither overwrites the other.
         */
        fun setCheckedAction(feature: PurchaseModel, purchase: Boolean, listener: ((DialogContentView, Boolean) -> Unit)?) {
            if (feature.pendingPurchase.isPending) {
                setCancelButton(purchase, ConditionalSelectionClick(purchase, feature, listener))
            } else {
                setPreviewFeature(feature)
            }
            setNegativeButton(purchase, DeselectionClick(purchase, listener))
        }

        /** The title as a resource ID ([setTitleRes]; the credits dialog and ShowDialogAction set it with their message); 0 while none was set. */
        var checkboxTextRes: Int = 0
            /**
             * Assigning the ID resolves the title at once, so the title string is fixed when this
             * is set.
             */
            @JvmName("putCheckboxTextRes") set(value) {
                field = value
                setTitleRes(value)
            }

        var messageInitCallback: ((DialogContentView, View) -> Unit)? = null
            private set

        var showWhenBuilt = false
            private set

        /**
         * @param messageReference Resource ID for the text of the dialog
         * @param dialogInitAction Runs with the dialog and its message view while the dialog is built
         */
        fun message(messageReference: Int, dialogInitAction: ((DialogContentView, View) -> Unit)? = null) {
            // Goes through setMessageRes with its default, so autoDismiss is reset to false.
            setMessageRes(messageReference)
            messageInitCallback = dialogInitAction
        }

        /**
         * Shows the dialog as soon as it is built, for a dialog made straight from a setup that shows what it
         * configured (`ConfirmDialog(context, true, setup)`); [DialogManager.show] shows the dialogs it makes itself.
         */
        fun show() {
            showWhenBuilt = true
        }

        /** The title of a dialog whose only other texts are its buttons (the widget menu's dialogs). */
        fun setNeutralTextRes(textReference: Int) {
            title = context.getText(textReference)
        }
    }
}
