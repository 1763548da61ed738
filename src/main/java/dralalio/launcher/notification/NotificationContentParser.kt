/*
 * Turns a posted notification, reached through a NotificationController, into what a launcher row
 * shows: title, body text, small, large and big-picture drawables, an ordered action list, an
 * optional reply action and a chip background tint. All parsing runs once in the constructor. It
 * collects and caps the actions, finds a free-form reply action and moves it to the front, then
 * builds either messaging text from the message bundles or body text chosen by the notification
 * template. Feature and debug flags switch whole branches on or off: wearable and car extensions,
 * avatars, remote actions and rich spans. After construction only the small icon, text color, tint
 * list, theme flag and the shared loaded flag can change.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ImageSpan
import android.text.style.MetricAffectingSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.TextAppearanceSpan
import androidx.core.app.Person
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import app.purchase.CollectionUtils
import app.purchase.DebugFlags
import app.purchase.ColorUtils
import android.text.TextUtils as StringUtils
import dralalio.launcher.R
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.LauncherUtil
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The controller is read only while the constructor runs and is not stored in a field, though it
 * is passed on to ReplyAction when a reply action is found.
 */
class NotificationContentParser(controller: NotificationController) {

    /**
     * Null when the big title only repeats the style title and there is no subtext to show
     * instead.
     */
    private val title: CharSequence?
    val titleText: CharSequence?
    get() = title

    private val contentText: CharSequence?
    val contentText2: CharSequence?
    get() = contentText

    /**
     * Loaded only when FeatureFlags.isSmallIconEnabled is set; it stays writable so the bound row
     * can swap in another drawable later.
     */
    private var smallIcon: Drawable? = null
    var smallIcon2: Drawable?
    get() = smallIcon
    set(value) {
        smallIcon = value
    }

    private val largeIcon: Drawable?
    val largeIcon2: Drawable?
    get() = largeIcon

    private val bigPicture: Drawable?
    val bigPicture2: Drawable?
    get() = bigPicture

    private val actions: List<NotificationAction>
    val actions2: List<NotificationAction>
    get() = actions

    /**
     * Stays 0 until setColorValue is called, so reading it before the first binding yields a fully
     * transparent black.
     */
    private var colorValue = 0
    var colorValue2: Int
    get() = colorValue
    set(value) {
        colorValue = value
    }

    /**
     * Declared var but assigned only once, at the end of init.
     */
    private var backgroundTint: ColorStateList
    val backgroundTint2: ColorStateList
    get() = backgroundTint

    private var tintList: ColorStateList? = null
    var tintList2: ColorStateList?
    get() = tintList
    set(value) {
        tintList = value
    }

    private val replyAction: ReplyAction?
    val replyAction2: ReplyAction?
    get() = replyAction

    private var expanded: Boolean? = null
    var expanded2: Boolean?
    get() = expanded
    set(value) {
        expanded = value
    }

    /**
     * Created on first access and then kept as one shared instance, so every caller of
     * getSummaryLoaded sees and flips the same flag.
     */
    val runningFlag: AtomicBoolean by lazy {
        AtomicBoolean(false)
    }

    companion object {
        /**
         * Caps the wearable actions and, separately, the normal actions that are taken from the
         * notification.
         */
        private const val ACTIONS_MAX = 3
        /**
         * Caps how many remote actions from external storage may be added after the notification's
         * own actions.
         */
        private const val CHIPS_MAX = 2
    }

    // Accessors of the parsed content for the notification row (NotificationItem binds and tints it)
    fun getSummaryLoaded(): AtomicBoolean = runningFlag
    fun getTitle(): CharSequence? = title
    fun getContentText(): CharSequence = contentText ?: ""
    fun getSmallIcon(): Drawable? = smallIcon
    fun setSmallIcon(icon: Drawable?) { smallIcon = icon }
    fun getLargeIcon(): Drawable? = largeIcon
    fun getBigPicture(): Drawable? = bigPicture
    fun getReplyAction(): ReplyAction? = replyAction
    /** The text color of the chips (the notification color, or the dark theme color). */
    fun getTextColor(): Int = colorValue
    fun setColorValue(color: Int) { colorValue = color }
    fun getChipBackground(): ColorStateList = backgroundTint
    fun getTintList(): ColorStateList? = tintList
    fun setTintList(list: ColorStateList?) { tintList = list }
    /** The theme the colors were applied for (true: dark), null before the first binding. */
    fun getExpanded(): Boolean? = expanded
    fun setExpanded(dark: Boolean?) { expanded = dark }

    /**
     * The steps run in order: actions come first because the reply action is searched among them,
     * and the messaging content is built before the title, text and large icon because each of
     * them prefers it.
     */
    init {
        val bundle = controller.extras
        val type = controller.notificationTemplate

        // Starts from the big title; the lines below may replace it, clear it or combine it with
        // the subtext.
        var title: CharSequence? = bundle.getCharSequence(Notification.EXTRA_TITLE_BIG)
        val context = controller.context
        val n = controller.notification

        val styleInfo = controller.styleInfo
        val lbgColor = controller.color

        val actions = collectActions(controller)

        replyAction = findReplyAction(controller, actions)
        // Move the reply action to the front of the list.
        replyAction?.let {
            val replyAction = it.action
            // The comparison is by identity, so the action is removed and reinserted at index 0
            // only when a different object sits first.
            if (actions.isNotEmpty() && CollectionUtils.first(actions) !== replyAction) {
                actions.remove(replyAction)
                actions.add(0, replyAction)
            }
        }
        this.actions = actions

        // Stays null when the flag is off, when the template is not MessagingStyle, or when the
        // extras carry no message array; in each case the title rules and buildContentText below
        // apply.
        val messagingContent = if (FeatureFlags.isMessaging && StringUtils.equals(type, Notification.MessagingStyle::class.java.name)) {
            buildMessagingContent(controller)
        } else null

        val messagingTitle = messagingContent?.title
        // A non-empty conversation title or sender name from the messages wins over every other
        // title source.
        if (messagingContent != null && messagingTitle != null && messagingTitle.isNotEmpty()) {
            title = messagingContent.title
        } else {
            if (title != null && title.isNotEmpty()) {
                val styleTitle = styleInfo.title
                // The big title is dropped when it equals the style title, so the same text is not
                // shown twice.
                if (StringUtils.equals(styleTitle, title)) {
                    title = null
                }
            } else {
                // With no big title, the style summary is used, which may itself be null.
                title = styleInfo.summary
            }
        }

        val subText = bundle.getCharSequence(Notification.EXTRA_SUB_TEXT)
        // Example: title "Inbox" with subtext "Work" becomes the notification_title_subtext string
        // formatted with both; an empty title yields just "Work".
        if (subText != null && subText.isNotEmpty()) {
            title = if (title != null && title.isNotEmpty())
                context.getString(R.string.notification_title_subtext, title, subText)
            else
                subText
        }
        this.title = title

        // The messaging text is used when present, even if it is empty; otherwise the text comes
        // from the template-specific extras.
        contentText = messagingContent?.text ?: buildContentText(controller)

        smallIcon = if (FeatureFlags.isSmallIconEnabled)
            n.smallIcon?.loadDrawable(context)
        else null

        // A conversation avatar takes precedence over the notification's own large icon.
        largeIcon = when {
            messagingContent != null && messagingContent.image != null -> messagingContent.image
            FeatureFlags.isSmallIconEnabled -> n.getLargeIcon()?.loadDrawable(context)
            else -> null
        }

        bigPicture = if (StringUtils.equals(type, Notification.BigPictureStyle::class.java.name))
            loadBigPicture(bundle, context)
        else null

        // The chip background is the controller color passed through ColorUtils.lighten with
        // factor 0.92, wrapped as a single-color state list.
        this.backgroundTint = ColorStateList.valueOf(ColorUtils.lighten(lbgColor, 0.92))
    }

    private class MessagingContent constructor(val title: CharSequence?, val text: CharSequence?, val image: Drawable?)

    /**
     * Returns null when the extras hold no message array. A single conversation in a non-group
     * chat is shown as its bare message lines, and its sender becomes the title if none is set.
     * Any other case shows up to the last ten conversations, each headed by its sender's name in
     * bold.
     */
    private fun buildMessagingContent(controller: NotificationController): MessagingContent? {
        val bundle = controller.extras
        val context = controller.context
        val groupConversation = controller.isGroupConversation
        val lbgcolor = controller.color

        var conversationTitle = bundle.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE)

        val parcelables = bundle.getParcelableArray(Notification.EXTRA_MESSAGES) ?: return null

        /**
         * In non-rich mode this is a plain StringBuilder, which keeps only characters, so the bold
         * names and half-height gaps built below are lost when appended to it.
         */
        val textBuilder = if (DebugFlags.isRich()) SpannableStringBuilder() else StringBuilder()
        // Sender used for conversations that carry none of their own, resolved on first use.
        val messagingUser = LauncherUtil.createLazy(MessagingUserSupplier(bundle))
        val messages = Message.getMessagesFromBundles(parcelables)
        val conversations = groupMessages(messages)

        val size = conversations.size

        var bigAvatar: Drawable? = null

        /**
         * A group conversation always takes the else branch, even with one sender, so its messages
         * keep the sender header.
         */
        if (size == 1 && !groupConversation) {
            val conversation = conversations.single()

            bigAvatar = if (FeatureFlags.isAvatarEnabled)
                conversation.createIcon(context, lbgcolor)
            else null

            val contentBuilder = if (DebugFlags.isRich()) SpannableStringBuilder() else StringBuilder()

            if (conversationTitle == null || conversationTitle.isEmpty()) {
                // Falls back to the bundle-level user only when the conversation has no sender of
                // its own.
                val senderInfo = conversation.senderInfo ?: messagingUser.value
                conversationTitle = senderInfo?.name
            }

            val lastIndex = conversation.messages.lastIndex
            // Lines are joined with a single newline and get no trailing one; in rich mode each
            // line may be followed by its inline image.
            for ((i, message) in conversation.messages.withIndex()) {
                contentBuilder.append(message.getText())

                if (DebugFlags.isRich()) {
                    appendImageSpan((contentBuilder as SpannableStringBuilder), message, context)
                }

                if (i != lastIndex) {
                    contentBuilder.append('\n')
                }
            }
            textBuilder.append(contentBuilder)
        } else {
            val contentBuilder = SpannableStringBuilder()
            val lastIndex = conversations.lastIndex
            // Only the last 10 conversations are shown.
            val start = Math.max(conversations.size - 10, 0)
            var i = start
            val end = conversations.size
            while (i < end) {
                val conversation = conversations[i]
                val senderInfo = conversation.senderInfo ?: messagingUser.value
                val result = appendMessages(contentBuilder, senderInfo, conversation, context)
                // A conversation with only empty messages appends nothing and returns false, so it
                // adds no separator; the last conversation never gets one.
                if (result && i != lastIndex) {
                    appendLineBreak(contentBuilder)
                }
                i++
            }

            if (groupConversation) {
                textBuilder.append(contentBuilder)
            } else {
                // The avatar comes from the first conversation that has a sender; group
                // conversations get none, which leaves the large icon to the notification.
                bigAvatar = if (FeatureFlags.isAvatarEnabled) {
                    conversations.firstOrNull { it.senderInfo != null }?.createIcon(context, lbgcolor)
                } else null
                textBuilder.append(contentBuilder)
            }
        }

        return MessagingContent(conversationTitle, textBuilder, bigAvatar)
    }

    /**
     * Must only be called in rich mode; require throws IllegalArgumentException otherwise. The
     * image is scaled to 250 by 250 pixels and drawn in place of the appended placeholder
     * characters, which the ImageSpan covers.
     */
    private fun appendImageSpan(contentBuilder: SpannableStringBuilder, message: Message, context: Context) {
        require(DebugFlags.isRich())

        if (message.hasImage()) {
            val image2 = message.loadImage(context)
            image2?.setBounds(0, 0, 250, 250)
            if (image2 != null) {
                val span2 = ImageSpan(image2, ImageSpan.ALIGN_BASELINE)
                contentBuilder.append("image", span2, 0)
            }
        }
    }

    /**
     * Does nothing when the messaging flag is on. Otherwise it adds the summary after existing
     * text, separated by a newline and a half-height blank line; with no prior text the summary
     * stands alone.
     */
    private fun appendSummaryText(bundle: Bundle, contentBuilder: SpannableStringBuilder) {
        if (FeatureFlags.isMessaging) {
            return
        }

        val summaryText = bundle.getCharSequence(Notification.EXTRA_SUMMARY_TEXT)
        if (summaryText != null && summaryText.isNotEmpty()) {
            if (contentBuilder.length > 0) {
                contentBuilder.append("\n").append("\n", relativeSpan(), 0)
            }
            contentBuilder.append(summaryText)
        }
    }

    /**
     * Fills the builder with text chosen by template. The car conversation is tried first when its
     * extension is present and it succeeds. BigText, Inbox and BigPicture read their own extras
     * and add the summary. Any other or missing template uses EXTRA_TEXT with no summary.
     */
    private fun appendBodyText(controller: NotificationController, contentBuilder: SpannableStringBuilder) {

        val bundle = controller.extras
        val type = controller.notificationTemplate

        // The car extension is only tried when both flags allow it; when it yields nothing,
        // parsing falls through to the template rules.
        if (!FeatureFlags.isMessaging && bundle.containsKey("android.car.EXTENSIONS") && FeatureFlags.isSmallIconEnabled) {
            if (appendCarConversation(controller, contentBuilder)) {
                return
            }
        }

        if (type != null) {
            var text: CharSequence?
            when (type) {
                Notification.BigTextStyle::class.java.name -> {

                    text = bundle.getCharSequence(Notification.EXTRA_BIG_TEXT)
                    if (!TextUtils.isEmpty(text)) {
                        contentBuilder.append(text)
                    }
                    appendSummaryText(bundle, contentBuilder)
                    return
                }
                Notification.InboxStyle::class.java.name -> {
                    val lines = bundle.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)
                    if (lines != null && lines.isNotEmpty()) {

                        // Empty lines are skipped; a separator follows each appended line except
                        // one at the final index.
                        for (i in lines.indices) {
                            val line = lines[i]
                            if (!TextUtils.isEmpty(line)) {

                                contentBuilder.append(line)

                                if (i < lines.size - 1) {
                                    contentBuilder.append("\n").append("\n", relativeSpan(), 0)
                                }
                            }
                        }
                    }
                    appendSummaryText(bundle, contentBuilder)
                    return
                }
                Notification.BigPictureStyle::class.java.name -> {
                    // Big text is preferred; the plain text is used only when the big text is null
                    // or empty.
                    text = bundle.getCharSequence(Notification.EXTRA_BIG_TEXT)
                    if (!TextUtils.isEmpty(text)) {
                        contentBuilder.append(text)
                    } else {
                        text = bundle.getCharSequence(Notification.EXTRA_TEXT)
                        if (!TextUtils.isEmpty(text)) {
                            contentBuilder.append(text)
                        }
                    }
                    appendSummaryText(bundle, contentBuilder)
                    return
                }
            }
        }

        // Reached for templates not matched above, including MessagingStyle when the messaging
        // branch produced nothing.
        val text = bundle.getCharSequence(Notification.EXTRA_TEXT)
        if (!TextUtils.isEmpty(text)) {
            contentBuilder.append(text)
        }
    }

    /**
     * Returns null when the extra is missing or does not hold a bitmap; otherwise the bitmap is
     * wrapped with corners rounded by a dimension resource.
     */
    private fun loadBigPicture(bundle: Bundle, context: Context): Drawable? {
        return if (bundle.containsKey(Notification.EXTRA_PICTURE)) {
            val bitmap = bundle.getParcelable<Bitmap>(Notification.EXTRA_PICTURE)
            if (bitmap != null) {
                val drawable = RoundedBitmapDrawableFactory.create(context.resources, bitmap)
                drawable.setCornerRadius(context.resources.getDimension(R.dimen.notification_bigpicture_avatar_coner))
                drawable
            } else null
        } else null
    }

    /**
     * Picks the first action, in list order, that has a remote input allowing free-form text and a
     * pending intent to fire. Smart replies from external storage are preferred over the input's
     * fixed choices, and at most three become chips.
     */
    private fun findReplyAction(controller: NotificationController, actions: List<NotificationAction>): ReplyAction? {
        if (actions.isEmpty()) {
            return null
        }

        for (action in actions) {
            val notificationAction = action.action
            if (notificationAction != null) {
                val remoteInputs = notificationAction.remoteInputs
                if (remoteInputs != null) {
                    for (remoteInput in remoteInputs) {
                        val pendingIntent = notificationAction.actionIntent
                        if (remoteInput.allowFreeFormInput && pendingIntent != null) {
                            // Stored replies win whenever there are any; the remote input's
                            // choices are only a fallback, and no choices give an empty list.
                            var smartReplies = controller.externalStorage.getActions()
                            if (smartReplies.isEmpty()) {
                                val choices = remoteInput.choices
                                smartReplies = choices?.let {
                                    ArrayUtils.asList(it) ?: CollectionUtils.emptyList()
                                }
                                        ?: CollectionUtils.emptyList()
                            }
                            val chips = if (smartReplies.size > 3) smartReplies.subList(0, 3) else smartReplies
                            return ReplyAction(controller, action, notificationAction, pendingIntent, remoteInput, chips)
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Returns true when the unread conversation has at least one participant and one message, even
     * if all of them are empty strings; only then does appendBodyText stop there.
     */
    private fun appendCarConversation(controller: NotificationController, contentBuilder: SpannableStringBuilder): Boolean {
        val carExtender = Notification.CarExtender(controller.notification)
        val conversation = carExtender.unreadConversation

        if (conversation != null) {
            val from = conversation.participants
            val messages = conversation.messages
            if (from != null && from.isNotEmpty()) {
                if (messages != null && messages.isNotEmpty()) {
                    val titleBuilder = StringBuilder()
                    // Non-empty participant names are joined with ", " into one bold header line.
                    for ((i, author) in from.withIndex()) {
                        if (author != null && author.isNotEmpty()) {
                            titleBuilder.append(author)
                            if (i < conversation.participants.size - 1) {
                                titleBuilder.append(", ")
                            }
                        }
                    }

                    if (titleBuilder.isNotEmpty()) {
                        contentBuilder.append(titleBuilder, bigTextSpan(), 0).append('\n')
                    }

                    // Example: messages "a" and "b" append a newline, "a" and a half-height
                    // newline, then "b", so the last message gets no separator.
                    for (content in messages.withIndex()) {
                        val i = content.index
                        val message = content.value
                        if (message != null && message.isNotEmpty()) {
                            if (i < messages.size - 1) {
                                contentBuilder.append('\n')
                            }
                            contentBuilder.append(message)
                            if (i < messages.size - 1) {
                                contentBuilder.append("\n", relativeSpan(), 0)
                            }
                        }
                    }

                    appendSummaryText(controller.extras, contentBuilder)
                    return true
                }
            }

        }

        return false
    }

    /**
     * A new span is returned on each call because a single span object can be attached to a
     * Spannable only once; reusing it would move it.
     */
    private fun bigTextSpan(): MetricAffectingSpan {
        return StyleSpan(Typeface.BOLD)
    }

    /**
     * Removes every TextAppearanceSpan, which carries its own text color, size and typeface, while
     * other spans such as bold or relative size stay.
     */
    private fun stripTextAppearance(contentBuilder: SpannableStringBuilder) {
        val spans = contentBuilder.getSpans(0, contentBuilder.length, TextAppearanceSpan::class.java)
        for (span in spans) {
            contentBuilder.removeSpan(span)
        }
    }

    // Groups consecutive messages of the same sender into one conversation.
    private fun groupMessages(messages: List<Message>): List<Conversation> {
        // Zero messages give an empty list and one message gives a single conversation, without
        // entering the loop.
        if (messages.size < 2) {
            return if (messages.isNotEmpty()) {
                val message = CollectionUtils.first(messages)
                Collections.singletonList(Conversation(message.senderName, message))
            } else CollectionUtils.emptyList()
        }

        val conversations = ArrayList<Conversation>(6)
        var conversation: Conversation? = null
        var sender: CharSequence? = null
        // Example: senders A, A, B, A give three conversations: A with two messages, B with one,
        // then A with one. Senders are compared by text equality.
        for (message in messages) {
            val newSender = message.senderName
            if (conversation == null || !TextUtils.equals(newSender, sender)) {
                conversation = Conversation(newSender, message)
                conversations.add(conversation)
                sender = newSender
                continue
            }
            conversation.addMessage(message)
        }

        return conversations
    }

    /**
     * Returns true once any non-empty message was appended. The sender's name is written in bold
     * only before that first message, and only when a sender with a non-empty name is given.
     */
    private fun appendMessages(contentBuilder: SpannableStringBuilder, senderInfo: Person?, messages: Conversation, context: Context): Boolean {
        val lastIndex = messages.messages.lastIndex
        var hasPerson = false

        for ((j, message) in messages.messages.withIndex()) {
            val messageContent = message.getText() ?: ""
            if (messageContent.isEmpty()) {
                continue
            }

            if (!hasPerson) {
                hasPerson = true

                if (senderInfo != null) {
                    val name = senderInfo.name
                    if (name != null && name.isNotEmpty()) {
                        contentBuilder.append(name, bigTextSpan(), 0).append('\n')
                    }
                }
            }

            contentBuilder.append(messageContent)
            if (DebugFlags.isRich()) {
                appendImageSpan(contentBuilder, message, context)
            }
            // The newline is decided by index, so empty messages at the end can leave a trailing
            // newline.
            if (j != lastIndex) {
                contentBuilder.append('\n')
            }
        }

        return hasPerson
    }

    /**
     * Separates conversations with a newline followed by a half-height blank line.
     */
    private fun appendLineBreak(contentBuilder: SpannableStringBuilder) {
        contentBuilder.append('\n').append("\n", relativeSpan(), 0)
    }

    private fun relativeSpan(): MetricAffectingSpan {
        return RelativeSizeSpan(0.5f)
    }

    /**
     * Builds the action list in a fixed order: up to three wearable actions, or else up to three
     * normal actions, then remote actions, then all of the controller's extra actions.
     */
    private fun collectActions(controller: NotificationController): MutableList<NotificationAction> {

        val n = controller.notification
        val externalActions = controller.externalStorage.getNotificationActions()
        val extraActions = controller.extraActions
        val context = controller.context

        val notificationActions = ArrayList<NotificationAction>()

        // First try to fetch wearable actions.
        if (!FeatureFlags.isMessaging && n.extras.containsKey("android.wearable.EXTENSIONS")) {
            val wearableExtender = Notification.WearableExtender(n)
            val wearActions = wearableExtender.actions
            // A wearable action that NotificationAction.fromAction cannot convert is skipped, so
            // fewer than three may remain.
            if (wearActions != null && wearActions.isNotEmpty()) {
                val len = Math.min(wearActions.size, ACTIONS_MAX)
                for (i in 0 until len) {
                    val action = wearActions[i]
                    val notificationAction = NotificationAction.fromAction(action, context)
                    if (notificationAction != null) {
                        notificationActions.add(notificationAction)
                    }
                }
            }
        }

        // If there are no wearable actions, fall back to normal notification actions.
        if (notificationActions.isEmpty()) {
            val actions = n.actions
            if (actions != null && actions.isNotEmpty()) {
                val len = Math.min(actions.size, ACTIONS_MAX)
                for (i in 0 until len) {
                    val action = actions[i]
                    val notificationAction = NotificationAction.fromAction(action, context)
                    if (notificationAction != null) {
                        notificationActions.add(notificationAction)
                    }
                }
            }
        }

        val chipsMax = CHIPS_MAX
        val leftActionsMax = 4 - notificationActions.size
        // Example: three actions leave room for 4 - 3 = 1 remote action; no actions gives min(4,
        // 2) = 2.
        val maxRemotes = Math.min(leftActionsMax, chipsMax)
        if (maxRemotes > 0 && externalActions.isNotEmpty() && FeatureFlags.isRemoteActions) {
            val len = Math.min(externalActions.size, maxRemotes)
            for (i in 0 until len) {
                val action = externalActions[i]
                val notificationAction = NotificationAction.fromAction(action, context)
                notificationActions.add(notificationAction)
            }
        }

        // Append the extra actions of the controller.
        val smartActions = extraActions

        // Extra actions are not capped, so the final list can exceed four entries.
        if (smartActions.isNotEmpty()) {
            notificationActions.addAll(smartActions)
        }

        return notificationActions
    }

    /**
     * The body text is built first and then stripped of app text appearances, so the row's own
     * styling applies.
     */
    private fun buildContentText(controller: NotificationController): CharSequence {
        val contentBuilder = SpannableStringBuilder()
        appendBodyText(controller, contentBuilder)
        stripTextAppearance(contentBuilder)
        return contentBuilder
    }
}
