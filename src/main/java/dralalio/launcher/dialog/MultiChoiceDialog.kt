/*
 * Builds a multi-choice dialog description from a caller-supplied builder lambda. The constructor
 * creates a Builder through the overridable createBuilder, runs the lambda on it, and copies the
 * builder's title, flags, item lists and selection callback into read-only properties. A missing
 * title aborts construction. Each checkable item gets a layout chosen by its ChoiceType and an
 * index equal to its position in items. Items that bring their own icon loader also get a twin in
 * callbackItems with the same index. startImageLoad hands the finished dialog to
 * ChoiceContentHolder for display.
 */
package dralalio.launcher.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.StringRes
import dralalio.launcher.R
import dralalio.launcher.core.Launcher
import dralalio.launcher.ui.ButtonDefaultBackground

/**
 * Common multi choice dialog box.
 *
 * @param ItemId Type used to identify checkable items.
 */
open class MultiChoiceDialog<ItemId> (
    launcher: Launcher,
    callback: Builder.() -> Unit
) : SelectionViewHolder() {
    /**
     * Title of the dialog box.
     */
    val title: CharSequence

    /**
     * Declared before the init block because Kotlin runs initializers in declaration order. The
     * builder's default text arguments and setTitle read it through context.getText while init is
     * running.
     */
    val context: Context = launcher.context

    /**
     * Icon of the dialog box.
     */
    val icon: Drawable?

    /**
     * Items in this dialog.
     */
    val items: List<ItemAdapter.ListItem>

    /**
     * Checkable items that were added with their own icon loader, holding that loader.
     */
    val callbackItems: List<ItemAdapter.ListItem>

    /**
     * Callback for when selection is processed.
     */
    val selectionCallback: ((Collection<ItemId>) -> Unit)?

    /**
     * Whether cancellation of this dialog box is allowed.
     */
    val cancelable : Boolean

    /**
     * Whether the dialog box will be discarded when selection is completed.
     */
    val dismissOnSelect: Boolean

    /**
     * Whether a empty selection resulting from all items being unselected on completion is allowed.
     */
    val allowEmptySelection: Boolean

    /**
     * Whether to show the PRO badge.
     */
    val showProBadge: Boolean

    /**
     * Modifies the style for checkable items in this dialog box.
     */
    enum class ChoiceType {
        /**
         * addSelection maps each value to its own item layout. Only RADIO_BUTTON also sets the
         * radio flag that is passed to CheckableItem.
         */
        SWITCH,        RADIO_BUTTON,        CHECKBOX,        NO_INDICATOR    }

    /**
     * Called exactly once from init, before the caller's lambda runs, so an override can supply a
     * Builder subclass with extra helpers. It runs while this dialog is still being constructed.
     */
    open fun createBuilder(): Builder {
        return Builder()
    }

    /**
     * Passes this whole dialog, including both items and callbackItems, to ChoiceContentHolder for
     * the given host.
     */
    override fun startImageLoad(host: DialogHost): DialogPresenter<out SelectionViewHolder> {
        return ChoiceContentHolder(host, this)
    }

    init {
        val builder = createBuilder()
        builder.callback()
        // A null title throws here, so the lambda must call setTitle or assign title. Every other
        // field has a default.
        title = builder.title ?: throw IllegalStateException("Title cannot be null")
        icon = builder.icon
        cancelable = builder.cancelable
        items = builder.items
        callbackItems = builder.callbackItems
        showProBadge = builder.showProBadge
        selectionCallback = builder.selectionCallback
        dismissOnSelect = builder.dismissOnSelect
        allowEmptySelection = builder.allowEmptySelection
    }

    /**
     * Inner so that it can read the dialog's context. init copies its scalar fields once, but the
     * two item lists are handed over as the same list objects.
     */
    open inner class Builder {
        var title: CharSequence? = null
        val icon: Drawable? = null
        var showProBadge: Boolean = false
            private set

        /**
         * Alias of items for subclasses.
         */
        protected val itemList: MutableList<ItemAdapter.ListItem>
            get() = items

        // Loader handed to items in [items] in place of their own icon loader
        private val lazyItemListener: Lazy<suspend () -> Drawable?> = lazy<suspend () -> Drawable?> { { null } }
        /**
         * Every entry's index is the list size at the moment it was added, so indices match
         * positions as long as entries are only appended.
         */
        val items: MutableList<ItemAdapter.ListItem> = mutableListOf()
        val callbackItems: MutableList<ItemAdapter.ListItem> = mutableListOf()
        var selectionCallback: ((Collection<ItemId>) -> Unit)? = null
            private set
        val cancelable = true
        var dismissOnSelect: Boolean = true
        var allowEmptySelection: Boolean = false
            private set

        fun setTitle(@StringRes id: Int) {
            title = context.getText(id)
        }

        fun showProBadge(show: Boolean = true) {
            showProBadge = show
        }

        /**
         * Sets all three completion fields together. A later call to this method, setCompletion or
         * onSingleSelectionComplete replaces the earlier values.
         */
        fun onSelectionComplete(
            dismissOnSelect: Boolean = true,
            allowEmptySelection: Boolean = false,
            selectionCallback: (Collection<ItemId>) -> Unit
        ) {
            this.selectionCallback = selectionCallback
            this.dismissOnSelect = dismissOnSelect
            this.allowEmptySelection = allowEmptySelection
        }

        /**
         * [onOk] gets the selection when the dialog closes, which it does once an item is chosen.
         *
         * @see onSelectionComplete
         */
        fun setCompletion(onOk: (Collection<ItemId>) -> Unit) {
            // Relies on the defaults, so it also resets allowEmptySelection to false. Call
            // setAllowEmptySelection after this method, not before it.
            onSelectionComplete(selectionCallback = onOk)
        }

        /**
         * [callback] gets the selection when it is processed; [dismissOnSelect] false keeps the dialog open after it.
         * Leaves [allowEmptySelection] as it is.
         */
        fun setSelectionCallback(dismissOnSelect: Boolean, callback: (Collection<ItemId>) -> Unit) {
            this.selectionCallback = callback
            this.dismissOnSelect = dismissOnSelect
        }

        /**
         * Lets the selection be processed even when every item was unchecked.
         */
        fun setAllowEmptySelection(allow: Boolean = true) {
            allowEmptySelection = allow
        }

        fun onSingleSelectionComplete(dismissOnSelect: Boolean = true, allowEmptySelection: Boolean = false, callback: (ItemId?) -> Unit) {
            // SingleItemConsumer adapts the single-id callback so it fits the collection-typed
            // selectionCallback field.
            selectionCallback = SingleItemConsumer(callback)
            dismissOnSelect.also { this.dismissOnSelect = it }
            this.allowEmptySelection = allowEmptySelection
        }

        fun addSelection(
            type: ChoiceType,
            item: ItemId,
            @StringRes title: Int = 0,
            text: CharSequence = context.getText(title),
            @StringRes subtitle: Int = 0,
            subtext: CharSequence? = if (subtitle != 0) context.getText(subtitle) else null,
            iconLoader: (suspend () -> Drawable?)?,
            checked: Boolean = false,
        ) {
            // The when is exhaustive over ChoiceType, so adding an enum value forces a layout
            // choice here.
            val itemLayout = when (type) {
                ChoiceType.CHECKBOX -> R.layout.checkable_item_layout
                ChoiceType.RADIO_BUTTON -> R.layout.radio_button_item_layout
                ChoiceType.NO_INDICATOR -> R.layout.selectable_item_layout
                ChoiceType.SWITCH -> R.layout.switchable_item_layout
            }
            // This shadows the parameter: from here on, type is true only for radio buttons.
            val type = type == ChoiceType.RADIO_BUTTON
            val index = this.items.size
            // An item with a loader gets the shared lazyItemListener placeholder here, while its
            // real loader goes to the twin in callbackItems. An item without a loader gets null
            // and no twin.
            val item1 = ItemAdapter.CheckableItem(text, subtext, if (iconLoader != null) lazyItemListener.value else null, index, item, checked, itemLayout, type)
            this.items.add(item1)
            if (iconLoader != null) {
                // The twin has the same text, id, check state and index as the entry in items, so
                // the two can be matched by index. Example: after addHeader and two addCheckbox
                // calls where only the second has a loader, items holds indices 0, 1 and 2, and
                // callbackItems holds one entry with index 2.
                callbackItems.add(ItemAdapter.CheckableItem(text, subtext, iconLoader, index, item, checked, itemLayout, type))
            }
        }

        fun addHeader(text: CharSequence) {
            val item =
                ItemAdapter.TextItem(text, items.size, R.layout.section_header_item)
            items.add(item)
        }

        fun addHeader(@StringRes id: Int) {
            addHeader(context.getText(id))
        }

        fun addSubheader(text: CharSequence) {
            val item =
                ItemAdapter.TextItem(text, items.size, R.layout.subsection_header)
            items.add(item)
        }

        /**
         * When text is omitted, title is resolved through context.getText, so one of the two must
         * be given. A subtitle of 0 means no subtext.
         */
        fun addNoIndicatorSelection(item: ItemId, @StringRes title: Int = 0, text: CharSequence = context.getText(title), @StringRes subtitle: Int = 0,
            subtext: CharSequence? = if (subtitle == 0) null else context.getText(subtitle), iconLoader: (suspend () -> Drawable?)? = null, checked: Boolean = false) {
            addSelection(ChoiceType.NO_INDICATOR, item, title, text, subtitle, subtext, iconLoader, checked)
        }

        fun addCheckbox(
            item: ItemId,
            @StringRes title: Int = 0,
            text: CharSequence = context.getText(title),
            @StringRes subtitle: Int = 0,
            subtext: CharSequence? = if (subtitle == 0) null else context.getText(subtitle),
            iconLoader: (suspend () -> Drawable?)? = null,
            checked: Boolean = false,
        ) {
            addSelection(ChoiceType.CHECKBOX, item, title, text, subtitle, subtext, iconLoader, checked)
        }

        fun addRadioButton(
            item: ItemId,
            @StringRes title: Int = 0,
            text: CharSequence = context.getText(title),
            @StringRes subtitle: Int = 0,
            subtext: CharSequence? = if (subtitle == 0) null else context.getText(subtitle),
            iconLoader: (suspend () -> Drawable?)? = null,
            checked: Boolean = false,
        ) {
            addSelection(ChoiceType.RADIO_BUTTON, item, title, text, subtitle, subtext, iconLoader, checked)
        }

        fun addSwitch(
            item: ItemId,
            @StringRes title: Int = 0,
            text: CharSequence = context.getText(title),
            @StringRes subtitle: Int = 0,
            subtext: CharSequence? = if (subtitle == 0) null else context.getText(subtitle),
            iconLoader: (suspend () -> Drawable?)? = null,
            checked: Boolean = false,
        ) {
            addSelection(ChoiceType.SWITCH, item, title, text, subtitle, subtext, iconLoader, checked)
        }

        fun addButton(text: CharSequence?, subtext: CharSequence?, action: ((View?) -> Unit)?) {
            // withSubtitle is resolved in ButtonDefaultBackground's scope. A null result falls
            // back to an empty string.
            val adapter = with(ButtonDefaultBackground) { text.withSubtitle(subtext) } ?: ""
            // The action accepts a nullable View, so it is wrapped in a lambda taking a non-null
            // View for the onClick slot. A null action leaves onClick null.
            items.add(ItemAdapter.ActionItem(adapter, items.size, onClick = action?.let { a -> { view: View -> a(view) } }))
        }

        fun positiveButton(@StringRes text: Int, @StringRes subtext: Int = 0, action: ((View?) -> Unit)? = null) {
            // A subtext id of 0 means no subtitle.
            addButton(context.getText(text), if (subtext != 0) context.getText(subtext) else null, action)
        }

        private fun selectIn(list: MutableList<ItemAdapter.ListItem>, item: ItemId) {
            // Every matching unchecked entry is replaced, not just the first, and already checked
            // entries are left alone. Replacing by index does not change the list's size, so the
            // iteration continues normally.
            for ((index, value) in list.withIndex()) {
                if (value is ItemAdapter.CheckableItem<*>) {
                    // The type argument is erased at runtime, so this cast is unchecked and
                    // depends on the builder adding only ids of type ItemId.
                    val value = value as ItemAdapter.CheckableItem<ItemId>
                    if (value.itemId == item && !value.isChecked) {
                        list[index] = value.copy() // the copy has the check inverted
                    }
                }
            }
        }

        /**
         * Checks the specified item id (the current choice).
         */
        fun select(item: ItemId) {
            // Both lists are updated so that an item and its loader-holding twin keep the same
            // check state.
            selectIn(items, item)
            selectIn(callbackItems, item)
        }

        /**
         * Checks the specified item ids.
         */
        fun selectAll(items: List<ItemId>) {
            // The parameter shadows the builder's items list. The loop only checks entries and
            // never unchecks anything, including earlier radio choices.
            for (item in items) {
                select(item)
            }
        }
    }
}
