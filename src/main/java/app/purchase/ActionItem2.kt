package app.purchase

import android.view.View
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

/**
 * A prompt card of the home list: a title, an optional description, up to two action buttons and an icon
 * (string and drawable resource ids), built by a [PurchaseObserver] for the prompt [key].
 * [onClick] runs when the card or its main action is tapped, [onSecondaryClick] for the second button.
 */
class ActionItem2(
    val key: SignatureKey,
    val titleRes: Int,
    val descriptionRes: Int? = null,
    val actionRes: Int? = null,
    val secondaryActionRes: Int? = null,
    val iconResId: Int? = null,
    val secondaryIconResId: Int? = null,
    val onSecondaryClick: ((ActionItem2, View) -> Unit)? = null,
    val onClick: ((ActionItem2, View) -> Unit)? = null
) : ScrollItemListener(key.host, 25), ClockSource {
    /** A card of the home page's [infoType] group (the most used apps' explanation) with the icon [foregroundRes]. */
    constructor(
        key: SignatureKey, titleRes: Int, infoType: ClockType, foregroundRes: Int,
        onClickListener: (ActionItem2, View) -> Unit
    ) : this(key, titleRes, iconResId = foregroundRes, onClick = onClickListener) {
        clockType = infoType
    }

    /** A prompt card with a [description] and an [icon] (string and drawable resources), opened by [onClick]. */
    constructor(key: SignatureKey, titleRes: Int, description: Int, icon: Int, onClick: (ActionItem2, View) -> Unit) :
        this(key, titleRes, descriptionRes = description, iconResId = icon, onClick = onClick)

    /** A prompt card with the icon [iconRes] (string and drawable resources), opened by [onAction]. */
    constructor(signatureKey: SignatureKey, titleRes: Int, iconRes: Int, onAction: (ActionItem2, View) -> Unit) :
        this(signatureKey, titleRes, iconResId = iconRes, onClick = onAction)

    /** The prompt the card is for. */
    val promptType: PromptType
        get() = key.type

    /**
     * Where the card goes on the home page: unless given a group, prompt cards come after the clock, media and widget
     * cards and before the item cards, one place per prompt type.
     */
    override var clockType: ClockType = ClockType.NONE
        private set

    override val position: Int
        get() = key.type.ordinal - PromptType.entries.size

    override fun onBindViewHolderInternal(holder: HomeAdapter.BaseViewHolder) {
        val card = holder as ItemViewHolder
        card.getTitleView()?.text = title ?: if (titleRes != 0) context.getText(titleRes) else null
        card.getIconImageView()?.setImageDrawable(iconResId?.let { context.getDrawable(it) })
        card.itemView.findViewById<TextView>(R.id.tv_description)?.bindText(descriptionRes)
        card.itemView.findViewById<TextView>(R.id.btn_action)?.bindButton(actionRes, onClick)
        card.itemView.findViewById<TextView>(R.id.btn_secondary_action)?.bindButton(secondaryActionRes, onSecondaryClick)
    }

    /** Shows the text [res], or hides the view when the card has none. */
    private fun TextView.bindText(res: Int?) {
        visibility = if (res == null) View.GONE else View.VISIBLE
        text = res?.let { context.getText(it) }
    }

    /** A button labelled [res] that runs [click] on this card. */
    private fun TextView.bindButton(res: Int?, click: ((ActionItem2, View) -> Unit)?) {
        bindText(res)
        setOnClickListener { click?.invoke(this@ActionItem2, it) }
    }

    override fun onClick(holder: HomeAdapter.BaseViewHolder, view: View) {
        onClick?.invoke(this, view)
    }

    /** A card without resources: its text is [value] under [title], bound to its view by [bindingId]. */
    constructor(key: SignatureKey, value: CharSequence, title: CharSequence, bindingId: (ActionItem, View) -> Unit) : this(key, 0) {
        this.value = value
        this.title = title
        this.bindingId = bindingId
    }

    /** Text of a card built from values instead of resources (see the secondary constructor). */
    var value: CharSequence? = null
        private set
    var title: CharSequence? = null
        private set
    var bindingId: ((ActionItem, View) -> Unit)? = null
        private set

    /** Which prompt a card is for, and the host its click handlers work with. */
    class SignatureKey(val host: LauncherHost, val type: PromptType) {
        /** The key of the prompt [item]. */
        constructor(host: LauncherHost, item: TutorialItem) : this(host, item.type)

        override fun equals(other: Any?): Boolean = other is SignatureKey && other.type == type
        override fun hashCode(): Int = type.hashCode()
        override fun toString(): String = "SignatureKey($type)"
    }
}
