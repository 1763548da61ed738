package app.purchase

import dralalio.launcher.core.LauncherHost

/**
 * The reply draft of the item actions popup ([ActionsDialogModel]): the text typed into the reply field of an
 * app's notification is kept when the field closes, so that the popup of the same app opened again within ten
 * minutes shows it again (see ActionsDialogModel.clearStaleSelection). It also knows the popup on screen.
 */
class ActionStore(private val launcher: LauncherHost) {

    /** A saved draft: the app it was typed for, the text, and when it was saved. */
    class Entry(val packageName: String, val text: CharSequence, val timestamp: Long)

    /** The saved draft, or null. */
    var draft: Entry? = null
        private set

    /** The actions popup on screen, set by [ItemMenu] when it shows one. */
    var shown: ActionsDialogModel? = null

    fun getLastEntry(): Entry? = draft

    /** Keeps [text] as the draft of [model]'s app; an empty text forgets the draft. */
    fun save(model: ActionsDialogModel, text: CharSequence) {
        draft = if (text.isEmpty()) null else Entry(model.host.userHandle.packageName, text, System.currentTimeMillis())
    }

    fun clear() {
        draft = null
    }

    /** The notification the popup answered is gone: the draft is dropped and the popup on screen is closed. */
    fun invalidate() {
        clear()
        shown?.let { launcher.dialogManager.hide(it) }
        shown = null
    }
}
