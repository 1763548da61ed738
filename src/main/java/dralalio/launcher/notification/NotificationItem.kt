package dralalio.launcher.notification

import dralalio.launcher.R
import android.app.Notification
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.view.View

import androidx.core.text.PrecomputedTextCompat

import app.purchase.ColorUtils
import app.purchase.DebugFlags
import app.purchase.DrawableTintUtils
import common.ErrorReporter
import app.purchase.HomeAdapter
import app.purchase.addLaunchFlags
import app.purchase.ResourceUtils
import common.ScreenItem
import app.purchase.ThemingManager
import common.ViewUtils

import dralalio.launcher.core.LauncherHost
import dralalio.launcher.util.ActivityOptionsHelper
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.LauncherUtil

import com.google.android.material.chip.Chip

import java.util.concurrent.atomic.AtomicReference

class NotificationItem(
  internal val context: Context,
  val statusBarNotification: StatusBarNotification,
  val ranking: NotificationRanking,
  val actions: Collection<NotificationAction> = emptyList()
) {
  private var dismissed: Boolean = false

  /** Set when the notification was removed: the removal reason (NotificationListenerService.REASON_*). */
  var delay: Int = 0

  /** Set when the notification was removed: when, in ms. */
  var timestamp: Long = 0L

  val appInfo: PackageUserKey = PackageUserKey(statusBarNotification)

  val notification: Notification = statusBarNotification.notification

  val extras: Bundle = notification.extras

  val category: String? = notification.category

  private val template: String? = extras.getString(Notification.EXTRA_TEMPLATE)

  /**
   * Cached because the key never changes (statusBarNotification is a val). hasSameKey and hasKey
   * compare it first and compare the strings only when the hashes match.
   */
  private val keyHash: Int = getKey().hashCode()

  /**
   * Both a group and the summary flag are required.
   */
  private val isGroupSummary: Boolean = notification.group != null
          && (notification.flags and Notification.FLAG_GROUP_SUMMARY) == Notification.FLAG_GROUP_SUMMARY

  /**
   * Only FLAG_ONGOING_EVENT makes an item not clearable.
   */
  private val isClearable: Boolean =
    !((notification.flags and Notification.FLAG_ONGOING_EVENT) == Notification.FLAG_ONGOING_EVENT)

  // Read by computePriority(), so it is initialized before priorityLevel
  private val importance: Int = ranking.importance

  /**
   * Computed once in the initializer, so every field that computePriority reads (template,
   * isClearable, importance, category) must stay declared above this line, or it would be read as
   * null, false or 0. A changed ranking only shows in a new item built with the copy constructor.
   */
  private val priorityLevel: Int = computePriority()

  val styleInfo: StyleInfo by lazy { StyleInfo(this) }

  private val parsedContent = AtomicReference<NotificationContentParser?>()

  /**
   * Whether the extras mark this notification as a group conversation.
   */
  private val groupConversation: Boolean =
    if (category == Notification.CATEGORY_MESSAGE) {
      // Newer platforms read the explicit flag. Older ones count the presence of a conversation
      // title, and non-message categories are always false.
      if (FeatureFlags.hasGroupConversations) {
        extras.getBoolean(Notification.EXTRA_IS_GROUP_CONVERSATION)
      } else if (FeatureFlags.hasConversationTitle) {
        extras.containsKey(Notification.EXTRA_CONVERSATION_TITLE)
      } else {
        false
      }
    } else {
      false
    }

  val hasMediaSession: Boolean by LauncherUtil.lazyUnsafe {
    // Any one of these four signals marks a media session.
    getUserSortKey() == "android.app.Notification\$MediaStyle"
            || category == Notification.CATEGORY_TRANSPORT
            || extras.get(Notification.EXTRA_MEDIA_SESSION) != null
            || extras.getBoolean("android.contains.customView", false)
  }

  /**
   * This constructs a copy using an other ranking and actions.
   */
  constructor(
    other: NotificationItem,
    ranking: NotificationRanking = other.ranking,
    actions: Collection<NotificationAction> = other.actions
  ) : this(other.context, other.statusBarNotification, ranking, actions)

  /**
   * The notification's sort key.
   */
  private val sortKeyValue: String?
    get() = notification.sortKey

  /**
   * The notification's `when` time.
   */
  val postTimeValue: Long
    get() = notification.`when`

  /**
   * True when the notification is cancelled automatically once opened.
   */
  private val isNoClear: Boolean
    get() = (notification.flags and Notification.FLAG_AUTO_CANCEL) != 0

  /**
   * The notification's group key.
   */
  val groupKey: String?
    get() = notification.group

  /**
   * The summary text of the style, if any.
   */
  private val summaryText: CharSequence?
    get() {
      val info = styleInfo
      return info.text?.text
    }

  /**
   * Whether this item ranks above the other by priority, then importance, then time.
   */
  private fun ranksAbove(other: NotificationItem): Boolean {
    // For example, two items at priority 2 and the same importance order newest `when` first.
    if (priorityLevel != other.priorityLevel) {
      return priorityLevel > other.priorityLevel
    } else if (importance != other.importance) {
      return importance > other.importance
    } else {
      return postTimeValue > other.postTimeValue
    }
  }

  /**
   * Compute the notification priority:
   *  0 for templates outside the known styles,
   *  3 for conversations and messages,
   *  2 for other clearable categories that are not ignored,
   *  1 otherwise.
   */
  private fun computePriority(): Int {
    // A null template (no style) passes. Any template outside conversationCategories gets 0
    // whatever its category.
    if (!(template == null || conversationCategories.contains(template))) {
      return 0
    }
    var priority = 1
    if (ranking.matchesFilter() && !ranking.isSuspended()) {
      // Importance 1 is NotificationManager.IMPORTANCE_MIN. Such items stay at 1 even when
      // clearable.
      val isMinImportance = importance == 1
      if (isClearable && !isMinImportance) {
        // A conversation shortcut gives 3 whatever the category. For example, a clearable item at
        // importance 3 gets 1 with category "promo", 2 with "email" and 3 with CATEGORY_MESSAGE.
        if (ranking.getConversationShortcut() != null) {
          return 3
        }
        val type = category
        if (type == Notification.CATEGORY_MESSAGE) {
          priority = 3
        } else if (type !in ignoredCategories) {
          priority = 2
        }
      }
    }
    return priority
  }

  /**
   * Find if we can drop this notification.
   */
  fun canBeDismissed(): Boolean {
    // This check runs before the debug flag, so ongoing notifications are never dismissable, even
    // in debug.
    if (!isClearable) {
      return false;
    }

    if (DebugFlags.isEnabled()) {
      return true;
    }

    // Importance 4 is IMPORTANCE_HIGH.
    if (importance == 4) {
      return false
    }

    val type = category
    // A notification with no category is dismissable.
    return type == null || promoCategories.contains(type)
  }

  /**
   * Opens the content intent, or the full screen intent when there is none.
   */
  fun open(host: LauncherHost, view: View?): Boolean {
    // Falls back to the full screen intent when there is no content intent.
    val intent = notification.contentIntent ?: notification.fullScreenIntent
    var opened = true
    if (LauncherUtil.startPendingIntent(context, view, intent, null)) {
      // The forced removal runs only after a successful start, and it also removes ongoing
      // notifications.
      if (isNoClear) {
        removeFrom(host, true)
      }
    } else {
      ErrorReporter.showLaunchError(context)
      // A failed start keeps the item and reports the error.
      opened = false
    }
    return opened
  }

  /**
   * Returns a copy holding the actions detected in the content text,
   * or null when they were already requested or none were found.
   */
  fun toGroupSummaryOrNull(): NotificationItem? {
    val content = getParsedContent()
    // getAndSet keeps detection to one run per parsed content. The flag stays set even when
    // nothing is found, so later calls return null without retrying.
    if (content.getSummaryLoaded().getAndSet(true)) return null

    val list = TextActionDetector.detect(content.getContentText(), postTimeValue, context)
    if (list.isEmpty()) return null

    // The copy shares statusBarNotification, so it equals this item and keeps its priority.
    return NotificationItem(this, actions = list)
  }

  fun getParsedContent(): NotificationContentParser {
    val existing = parsedContent.get()
    if (existing != null) {
      return existing
    }
    val created = NotificationContentParser(this)
    // compareAndSet keeps the instance that was stored first.
    parsedContent.compareAndSet(null, created)
    return created
  }

  /**
   * Get the color used for chip text, depending on the theme flag.
   */
  fun getChipColor(darkTheme: Boolean): Int {
    // In dark theme the notification color is ignored.
    if (darkTheme) {
      return ResourceUtils.getColor(context, R.color.notification_chip_text_dark)
    }

    val color = getIconColor()
    // When the blended color is transparent, the resource color is used instead.
    if (color != Color.TRANSPARENT) {
      return color
    } else {
      return ResourceUtils.getColor(context, R.color.notification_chip_text)
    }
  }

  /**
   * Orders items by group key, then group summaries first, then by sort order.
   */
  fun compareTitles(other: NotificationItem): Boolean {
    val t0 = groupKey
    val t1 = other.groupKey

    // A missing group key ranks below a present one. When both are missing, neither ranks above
    // the other.
    if (t0 == null || t1 == null)
      return t0 != null

    val cmp = t0.compareTo(t1)
    if (cmp != 0)
      // Group keys rank in descending order: "b" comes above "a".
      return cmp > 0

    if (isGroupSummary && !other.isGroupSummary) {
      // keep group summaries first
      return true
    }

    if (!isGroupSummary && other.isGroupSummary) {
      // keep group summaries first
      return false
    }

    return compareSortOrder(other)
  }

  override fun toString(): String {
    val info = styleInfo
    return info.label.toString() + ": " + info.title.toString() + " - " + info.subtitle.toString()
  }

  /**
   * This is use to sort items inside the list.
   * Return true if this item should be placed above the other
   */
  fun compareSortOrder(other: NotificationItem): Boolean {
    // Higher importance wins. Then the lower sort key comes first ("a" above "b"). Items with no
    // sort key go below keyed ones. Equal keys fall back to ranksAbove.
    if (importance != other.importance)
      return importance > other.importance

    val k0 = sortKeyValue
    val k1 = other.sortKeyValue

    if (k0 == null || k1 == null)
      return k0 != null

    val cmp = k0.compareTo(k1)
    return if (cmp == 0) ranksAbove(other) else cmp < 0;
  }

  /**
   * equals and hashCode use only the key, so copies with another ranking or other actions are
   * equal to this item. Use isSameContentAs to detect a changed post time or ranking.
   */
  override fun hashCode(): Int {
    return keyHash
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true

    if (other !is NotificationItem)
      return false

    return hasSameKey(other)
  }

  /**
   * Whether both items show the same notification with the same post time and ranking.
   */
  fun isSameContentAs(other: NotificationItem): Boolean {
    // Uses the post time of statusBarNotification, not the notification's `when`.
    return (this === other)
            || (hasSameKey(other)
            && getNotificationPostTime() == other.getNotificationPostTime()
            && ranking == other.ranking)
  }

  /**
   * If both Notification has the same key value
   */
  fun sameKeyAs(other: NotificationItem): Boolean {
    return (this === other) || hasSameKey(other)
  }

  private fun hasSameKey(other: NotificationItem): Boolean {
    if (keyHash != other.keyHash) {
      return false
    }
    return getKey() == other.getKey()
  }

  /**
   * The hash must be key.hashCode(). A wrong hash returns false even when the key matches.
   */
  fun hasKey(key: String, hash: Int): Boolean {
    if (keyHash != hash) {
      return false
    }
    return getKey() == key
  }

  /**
   * Whether both rankings hold as many smart actions and smart replies.
   */
  fun hasSameSuggestionCounts(other: NotificationItem): Boolean {
    return ranking.smartActions.size == other.ranking.smartActions.size
            && ranking.smartReplies.size == other.ranking.smartReplies.size
  }

  /**
   * Shortcut to return priority > 1.
   */
  val isPriorityAboveTwo: Boolean
    get() = priorityLevel > 1

  /**
   * Whether the priority is above 0.
   */
  val isPersistent: Boolean
    get() = priorityLevel > 0

  /**
   * Whether the notification has the highest priority.
   */
  val isExpandedContent: Boolean
    get() = priorityLevel == 3

  /**
   * The notification is flagged as being a group conversation
   */
  val isGroupConversationFlag: Boolean
    get() = groupConversation

  /**
   * setup the row fields
   */
  fun setupRow(host: LauncherHost, holder: HomeAdapter.ChipViewHolder, skipReplyAction: Boolean) {
    // At this point we expect content
    val content = parsedContent.get()
    // Throws IllegalArgumentException unless getParsedContent() ran before this.
    require(content != null)
    // Colors go first, because applyColors re-tints the small icon that bindContentText shows and
    // sets the text color the action chips read.
    applyStyleIfNeeded(holder.itemView.context, content)
    bindContentText(holder, content)
    bindLargeContent(holder, content)
    applySmartActions(host, holder, content, skipReplyAction);
  }

  /**
   * Bind the item information in the card chip_notif_list_item.
   * @param screenItem the group item (contain all notifications in the group)
   * @param holder the group card
   */
  fun bindDetails(screenItem: ScreenItem, holder: HomeAdapter.DetailedToggleViewHolder) {
    val info = styleInfo
    val title = info.title
    val subtitle = info.subtitle
    bindSubtitle(holder)
    holder.getTitleTextView().text = screenItem.charSequenceTitle

    val showDetails = isTextVisible() && title != null && title.isNotEmpty()
    val showLink = isTextVisible() && subtitle.isNotEmpty()

    val detailTextView = holder.detailTextView
    if (showDetails) {
      detailTextView.visibility = View.VISIBLE
      detailTextView.text = title
    } else {
      detailTextView.visibility = View.GONE
    }

    val linkTextView = holder.linkTextView
    if (showLink) {
      linkTextView.visibility = View.VISIBLE
      // Expanded content shows up to 3 lines. maxLines is assigned only when it changes.
      var maxLines = 1
      if (this.isExpandedContent)
        maxLines = 3
      if (linkTextView.maxLines != maxLines)
        linkTextView.maxLines = maxLines
      linkTextView.text = subtitle
    } else {
      linkTextView.visibility = View.GONE
    }
  }

  fun getUserSortKey(): String? {
    return template
  }

  fun isSorted(): Boolean {
    return isClearable
  }

  private fun applySmartActions(
    host: LauncherHost,
    holder: HomeAdapter.ChipViewHolder,
    content: NotificationContentParser,
    skipReplyAction: Boolean
  ) {
    val actions = content.actions2
    val reply = content.replyAction2

    // The first action is left out when the reply is shown on its own
    val smartsOffset = if (reply != null && skipReplyAction) 1 else 0

    val chipGroup = holder.chipGroup
    val smartsCount = actions.size - smartsOffset
    val choices = reply?.getChoices()
    val itemContext = holder.itemView.context
    // Children 0 to smartsCount-1 show actions, and the rest show choices[index - smartsCount].
    // For example, 2 actions and 3 choices map children 2 to 4 to choices 0 to 2.
    ViewUtils.ensureChildCount(chipGroup,
      (choices?.size ?: 0) + smartsCount,
      ChipFactory(itemContext, host))
    val count = chipGroup.childCount
    for (index in 0 until count) {
      if (index < smartsCount) {
        val action = actions[index + smartsOffset]

        val view = ViewGroupUtils.childAt(chipGroup, index)
        val chip = view as Chip
        chip.text = action.label
        chip.tag = action
        chip.chipIcon = action.icon
        // Action chips have no stroke and take the content colors. Reply choice chips below use a
        // stroke and wallpaper colors.
        chip.chipStrokeWidth = 0F
        chip.setTextColor(content.getTextColor())
        chip.chipBackgroundColor = content.getChipBackground()

        // The listener is set on every bind, so a reused chip never keeps the action of an earlier
        // row.
        chip.setOnClickListener { clicked -> openAction(host, content, action, clicked) }
      } else {
        val tintList = ColorStateList.valueOf(
          DrawableTintUtils.resolveColor(chipGroup.context, R.attr.backgroundColor))

        val value = DrawableTintUtils.getDimension(context, R.dimen.notification_chip_stroke_width)

        val chipText = choices!![index - smartsCount]

        val view = ViewGroupUtils.childAt(chipGroup, index)
        val chip = view as Chip
        chip.text = chipText
        chip.tag = chipText
        chip.chipIcon = null
        chip.chipStrokeWidth = value
        chip.setTextColor(DrawableTintUtils.resolveColor(chipGroup.context, R.attr.textColorOnWallpaper))

        chip.chipBackgroundColor =
          tintList
        chip.setOnClickListener(ChipClickListener(
          chip,
          chipText,
          value,
          chipGroup,
          tintList,
          host,
          reply
        ))
      }
    }
  }

  private fun applyStyleIfNeeded(context: Context, content: NotificationContentParser) {
    // getExpanded holds the night flag the colors were last computed for.
    if (content.getExpanded() == ThemingManager.isNightMode(context)) {
      // Colors are only reapplied when the theme flag changed
      return
    }
    applyColors(context, content)
  }

  private fun applyColors(context: Context, content: NotificationContentParser) {
    val darkTheme = ThemingManager.isNightMode(context)
    // The flag is stored before the colors are recomputed, so later binds in the same theme skip
    // this.
    content.setExpanded(darkTheme)

    content.setColorValue(getChipColor(darkTheme))

    if (darkTheme) {
      content.setTintList(ColorStateList.valueOf(ResourceUtils.getColor(this.context,
        R.color.notification_tint_dark)))
    } else {
      content.setTintList(content.getTintList())
    }

    content.setSmallIcon(DrawableUtils.tint(content.getSmallIcon(),
      content.getTextColor()))
  }

  /**
   * setup no text message or subtitle visibility rules
   */
  private fun bindContentText(holder: HomeAdapter.ChipViewHolder,
                              content: NotificationContentParser) {
    val title = content.getTitle()
    val message = styleInfo.label

    val mediaStyle = content.getSmallIcon()
    val titleEmpty = title == null || title.isEmpty()

    val view = holder.titleTextView
    // The label stands in for an empty title. The view is hidden only when both are empty.
    if (titleEmpty && (message == null || message.isEmpty())) {
      view.visibility = View.GONE
    } else {
      view.visibility = View.VISIBLE
      view.text = if (!titleEmpty) title else message
    }
    bindSubtitle(holder)

    val chipIcon = holder.chipIcon
    val largeCover = content.getLargeIcon()
    // The small icon is hidden whenever a large icon is shown in largeIconView.
    if (largeCover != null || mediaStyle == null) {
      chipIcon.visibility = View.GONE
    } else {
      chipIcon.visibility = View.VISIBLE
      chipIcon.setImageDrawable(mediaStyle)
    }

  }

  /**
   * setup large icon and big picture visibility rules
   */
  private fun bindLargeContent(holder: HomeAdapter.ChipViewHolder, content: NotificationContentParser) {
    val largeIcon = content.getLargeIcon()
    val bigPicture = content.getBigPicture()
    val largeText = content.getContentText()

    val hasLargeIcon = largeIcon != null
    val hasBigPicture = bigPicture != null

    val hasLargeText = largeText.isNotEmpty()

    val largeIconView = holder.largeIconView
    if (hasLargeIcon) {
      largeIconView.visibility = View.VISIBLE
      largeIconView.setImageDrawable(largeIcon)
    } else {
      largeIconView.visibility = View.GONE
    }

    // In this row the content text goes to linkTextView, so detailTextView is always hidden.
    holder.detailTextView.visibility = View.GONE

    val textView = holder.linkTextView
    if (hasLargeText) {
      textView.visibility = View.VISIBLE
      // The text is measured off the UI thread with the view's current metrics. The view waits for
      // the result when it lays out.
      textView.setTextFuture(PrecomputedTextCompat.getTextFuture(largeText, textView.textMetricsParamsCompat, null))
    } else {
      textView.visibility = View.GONE
    }

    val bigImageView = holder.bigPictureView
    if (hasBigPicture) {
      bigImageView.visibility = View.VISIBLE
      bigImageView.setImageDrawable(bigPicture)
    } else {
      bigImageView.visibility = View.GONE
    }
  }

  /**
   * Removes the notification through the launcher when it is clearable or when forced.
   */
  fun removeFrom(host: LauncherHost, force: Boolean): Boolean {
    // force removes ongoing notifications as well.
    if (isClearable || force) {
      return host.getLauncherState().removeNotification(this)
    } else {
      return false
    }
  }

  /**
   * Marks this notification as dismissed.
   */
  fun dismiss() {
    // Nothing in this class clears the flag once it is set.
    dismissed = true
  }

  /**
   * Whether this is a group summary notification.
   */
  fun isSuspendedGroup(): Boolean {
    return isGroupSummary;
  }

  fun bindSubtitle(holder: HomeAdapter.DetailedToggleViewHolder) {
    val block = summaryText
    val visible = block != null && block.isNotEmpty()

    holder.subtitleSummaryView.visibility = if (visible) View.VISIBLE else View.GONE

    val subtitle = holder.subtitleTextView
    if (visible) {
      subtitle.visibility = View.VISIBLE
      subtitle.text = block
    } else {
      subtitle.visibility = View.GONE
    }
  }

  fun getKey(): String {
    return statusBarNotification.key
  }

  private var shownTimeText: String? = null

  /** Whether the post time text of the row ("5 min ago") changed since the last call; HomeController's tick at [now]. */
  fun hasChanged(now: Long): Boolean {
    // A post time later than now gives null. The first call after construction returns true for
    // any past post time, and later calls return true only when the shown text differs.
    val text = if (postTimeValue > now) null else RelativeTimeFormatter(context, postTimeValue).text.toString()
    val changed = text != shownTimeText
    shownTimeText = text
    return changed
  }

  fun isDismissed(): Boolean {
    return dismissed
  }

  /**
   * The notification color, adjusted against white.
   */
  fun getIconColor(): Int {
    return ColorUtils.blend(notification.color, Color.WHITE, true, 3.0)
  }

  /**
   * The notification's small icon in the colour of its chips: the notification's colour under dark text (a light
   * background), the light chip colour otherwise; null when it has none. (NotificationReplyDialog's reply field)
   */
  fun getIconRes(darkText: Boolean): Drawable? =
    DrawableUtils.tint(notification.smallIcon?.loadDrawable(context), getChipColor(!darkText))

  fun getNotificationPostTime(): Long {
    return statusBarNotification.getPostTime()
  }

  fun getContext(): Context {
    return context
  }

  fun getLargeIconDrawable(): Drawable? {
    // Without FeatureFlags.hasLargeIcons this always returns null, even when the notification has
    // a large icon.
    if (FeatureFlags.hasLargeIcons) {
      val icon = notification.getLargeIcon()
      if (icon != null) {
        return icon.loadDrawable(context)
      }
    }
    return null
  }

  fun hasLargeIcon(): Boolean {
    if (FeatureFlags.hasLargeIcons) {
      val icon = notification.getLargeIcon()
      if (icon != null) {
        return true
      }
    }
    return false
  }

  fun isTimeAbove(latestVisible: Long): Boolean {
    val block = styleInfo.text
    // An item with no text block is never above.
    return block?.isVisibleAt(latestVisible) ?: false
  }

  fun openSettings(view: View? = null, navigateToAppSettings: Boolean = true) {
    val channelId = ranking.channelId
    val action = if (navigateToAppSettings)
      Settings.ACTION_APP_NOTIFICATION_SETTINGS
    else
      Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS

    val detailSettingsIntent = Intent(action)

    if (navigateToAppSettings) {
      val fragmentArgKey = ":settings:fragment_args_key"
      val args = Bundle()
      // The channel id goes both as a top-level extra and inside the fragment args bundle under
      // the same key.
      detailSettingsIntent.putExtra(fragmentArgKey, channelId)
      args.putString(fragmentArgKey, channelId)
      detailSettingsIntent.putExtra(":settings:show_fragment_args", args)
    } else {
      val provider = Settings.EXTRA_CHANNEL_ID
      detailSettingsIntent.putExtra(provider, channelId)
    }

    val field = Settings.EXTRA_APP_PACKAGE
    val intent = detailSettingsIntent.putExtra(field, statusBarNotification.packageName)
    addLaunchFlags(intent)
    intent.sourceBounds =
      if (view != null) ViewUtils.getScreenBounds(view) else null

    val bundle = ActivityOptionsHelper.fromView(view)
    // Without a view, the default options for the context are used.
    val defaultOpts = bundle ?: ActivityOptionsHelper.defaultOptions(context)

    try {
      getContext().startActivity(intent, defaultOpts)
    } catch (e: ActivityNotFoundException) {
      ErrorReporter.showLaunchError(getContext())
    } catch (e: Exception) {
      ErrorReporter.report(getContext(), e)
    }

  }

  private fun isTextVisible(): Boolean {
    return true
  }

  /** The template of the notification's style (Notification.EXTRA_TEMPLATE), read by [NotificationContentParser]. */
  val notificationTemplate: String?
    get() = template

  /** The accent color of the notification, readable on white; the content tints its chips with it. */
  val color: Int
    get() = getIconColor()

  val isGroupConversation: Boolean
    get() = groupConversation

  /** The suggestions of the system for this notification (smart replies and actions), kept by the ranking. */
  val externalStorage: NotificationRanking
    get() = ranking

  /** The actions found in the content text ([toGroupSummaryOrNull]), shown after the notification's own. */
  val extraActions: Collection<NotificationAction>
    get() = actions

  /** Whether the notification's channel lets the launcher show a dot for it (Ranking.canShowBadge). */
  val dotsEnabled: Boolean
    get() = ranking.showBadge

  /** Whether the row shows this notification: its channel allows a dot and the launcher's dots are on (unless [evenIfDotsOff]). */
  fun isEnabled(host: LauncherHost, evenIfDotsOff: Boolean): Boolean =
    dotsEnabled && (evenIfDotsOff || host.notificationManager.isDotsEnabled())

  fun updateTime(value: Long?) {}

  fun updateCount(value: Int?) {}

  companion object {

    /**
     * Categories that do not raise the priority.
     */
    private val ignoredCategories: Set<String> = setOf(
      "promo", "sys", "progress", "err", "service")

    init {
      setOf("email", "call", "social", "event", "reminder")
    }

    /**
     * Templates for which a priority above 0 is computed.
     */
    private val conversationCategories = setOf(
      "android.app.Notification\$Style",
      "android.app.Notification\$MessagingStyle",
      "android.app.Notification\$BigTextStyle",
      "android.app.Notification\$InboxStyle",
      "android.app.Notification\$BigPictureStyle")

    /**
     * Categories that can always be dismissed.
     */
    private val promoCategories = setOf(
      "social", "recommendation", "promo")

    init {
      setOf(4, 5, 6, 13, 14, 15, 18)
    }

  }

  private fun openAction(
    host: LauncherHost,
    content: NotificationContentParser,
    action: NotificationAction,
    view: View?
  ): Boolean {
    val reply = content.replyAction2
    // The reply action is handled by the launcher instead of sending its intent
    if (reply != null && action.action == reply.getAction()) {
      return host.getReplyController().toggleAction(reply)
    }
    return LauncherUtil.startPendingIntent(context, view, action.intent, null)
  }
}
