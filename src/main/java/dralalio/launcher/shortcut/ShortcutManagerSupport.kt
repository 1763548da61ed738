package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.Intent
import android.content.IntentSender
import android.content.pm.LauncherActivityInfo
import android.graphics.drawable.Drawable
import android.os.UserHandle
import app.purchase.AccountSession
import app.purchase.FeedDao
import app.purchase.FeedManager
import app.purchase.HiddenApps
import app.purchase.ItemInfoId
import app.purchase.ScreenItem
import app.purchase.ShortcutChanges
import app.purchase.ShortcutHost
import app.purchase.UserProfiles
import common.ActivityResults
import common.AppInfo
import common.AppKey
import common.ComponentKey
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.icon.IconLoader2
import dralalio.launcher.icon.IconManager
import dralalio.launcher.savesystem.Database
import dralalio.launcher.sesame.SesameEntry
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction
import java.net.URISyntaxException

// The names ShortcutManager and its coroutines call the launcher's parts by.

/** Checks the stored pinned shortcuts against the system's: [CheckShortcutsChangedTask]. */
internal typealias ShortcutRefresher = CheckShortcutsChangedTask
/** Brings the Shortcut table up to date for the changed packages: [UpdateShortcutTask]. */
typealias ShortcutChangeHandler = UpdateShortcutTask
internal typealias PinSesameShortcutBlock = PinSesameShortcutContinuation

fun LauncherHost.ui(): ActivityResults = activityHost
fun LauncherHost.model(): ItemLists = ItemLists(this)
fun LauncherHost.getModel(): ItemLists = model()
fun LauncherHost.userManager(): UserProfiles = userInfo
/** The settings the shortcut manager reads. */
fun LauncherHost.settings(): ShortcutSettings = ShortcutSettings(this)

class ShortcutSettings(private val host: LauncherHost) {
    /** Whether an app's popup also lists the other shortcuts of its app pinned to home. */
    fun pinnedShortcutsInPopup(): BooleanSetting = BooleanSetting(host, "dralalio.launcher.key.PINNED_SHORTCUTS_IN_POPUP", false)
}

class BooleanSetting(private val host: LauncherHost, private val key: String, private val default: Boolean) {
    fun isEnabled(): Boolean = host.preferences.getBoolean(key, default)
}

/** The lists a managed shortcut may be on (favorites, feed 4; hidden, feed 9), and the stored shortcuts pinned to home. */
class ItemLists(private val host: LauncherHost) {
    fun addListener(listener: FeedManager.FeedListener) {
        host.feedManager.listeners.add(listener)
    }

    fun favorites(): AccountSession = host.dataSource.favorites

    fun dockItems(): HiddenApps = host.blacklist

    /** The other shortcuts of [item]'s app pinned to home, or null if there are none. */
    fun groupOf(item: ScreenItem): ItemGroup? =
        host.itemModel.getShortcuts().filter { it != item && it.userHandle.packageName == item.userHandle.packageName }
            .takeIf { it.isNotEmpty() }?.let { ItemGroup(it) }

    fun getShortcutCache(): PinnedShortcuts = PinnedShortcuts(host)
}

class ItemGroup(private val items: List<ScreenItem>) {
    fun children(): List<ScreenItem> = items
}

/** The system shortcuts stored as pinned (Shortcut rows of type 0 with flag 2). */
class PinnedShortcuts(private val host: LauncherHost) {
    fun getShortcuts(): List<Shortcut> =
        host.database.shortcutDao().getFlaggedShortcuts().filter { it.priority == 0 }.map { StoredShortcut(it) }
}

/** A stored Shortcut row read as a [Shortcut] (see [ShortcutEntityFactory.createEntity] for the columns). */
class StoredShortcut(private val entity: ShortcutInfo2) : Shortcut {
    override val id: String get() = entity.label
    override val `package`: String get() = entity.packageName
    override val activity: ComponentName? get() = entity.activityName?.let { ComponentName(entity.packageName, it) }
    override val userSerial: Long get() = entity.createdTime
    override val shortLabel: CharSequence get() = entity.intentUri
    override val longLabel: CharSequence get() = entity.disabledMessage ?: entity.intentUri
    override val disabledMessage: CharSequence? get() = null
    override val categories: Set<String> get() = entity.iconResource.split("\n").filter { it.isNotEmpty() }.toSet()
    override val intents: Array<Intent>
        get() = entity.longLabel.split("\n").mapNotNull {
            try { Intent.parseUri(it, 0) } catch (e: URISyntaxException) { null }
        }.toTypedArray()
    override val rank: Int get() = entity.position
    override val isPinned: Boolean get() = entity.rank and 2 == 2
    override val isDynamic: Boolean get() = entity.rank and 4 == 4
    override val isEnabled: Boolean get() = entity.rank and 8 == 0
    override val isDeclaredInManifest: Boolean get() = entity.rank and 16 == 16
    override val isSelected: Boolean get() = entity.rank and 32 == 32
    override val lastChangedTimestamp: Long get() = entity.lastUsed
    override fun getIcon(density: Int): Drawable? = IconManager.decodeBitmapDrawable(entity.iconBytes)
}

// Shortcut (a system shortcut)
fun Shortcut.isPinned(): Boolean = isPinned
fun Shortcut.packageName(): String = `package` ?: ""
fun Shortcut.id(): String = id
fun Shortcut.user(): Long = userSerial
fun Shortcut.disabledMessage(): CharSequence? = disabledMessage
fun Shortcut.getShortcutId(): String = id
fun Shortcut.getPackageName(): String = packageName()
fun Shortcut.getUserSerial(): Long = userSerial
fun Shortcut.getLastChangedTimestamp(): Long = lastChangedTimestamp

// ShortcutHost
fun ShortcutHost.hasPermission(): Boolean = hasHostPermission()
fun ShortcutHost.shortcutsFor(user: UserHandle): List<Shortcut> = getAllShortcutsForUser(user)
fun ShortcutHost.items(appInfo: AppInfo?, icons: IconLoader2): List<ScreenItem> = getShortcutItems(appInfo, icons)
fun ShortcutHost.lookupShortcut(packageName: String, user: UserHandle?, id: String): Shortcut? = getShortcut(packageName, user, id)
fun ShortcutHost.configIntentSender(info: LauncherActivityInfo): IntentSender? = getConfigIntent(info)
fun ShortcutHost.setPinned(user: AppInfo, id: String, pin: Boolean) = pinShortcut(user, id, pin)

// ShortcutManager, as its coroutines reach the launcher
val ShortcutManager.launcher: LauncherHost get() = appContext
val ShortcutManager.systemShortcuts: ShortcutHost get() = appContext.shortcutHost

// ShortcutItem (a stored shortcut on home)
fun ShortcutInfo.state(): Int = getAction()
fun ShortcutInfo.flags(): Int = getFlags()
fun ShortcutInfo.shortcutId(): String = getShortcutId()
fun ShortcutInfo.key(): AppKey = AppKey(userHandle.packageName, userHandle.userHandle, userHandle.className)
/** A system shortcut (type 0), whose pinned state LauncherApps keeps. */
fun ShortcutInfo.isManaged(): Boolean = getAction() == 0
val ShortcutInfo.action: Int get() = getAction()
val ShortcutInfo.user: AppInfo get() = userHandle
val ShortcutInfo.shortcutId: String get() = getShortcutId()
val ShortcutInfo.record: ShortcutRecord get() = ShortcutRecord(itemInfoId.itemId, userHandle.packageName)

/** The key of a stored shortcut's row: its id and its app. */
class ShortcutRecord(private val id: Int, private val packageName: String) {
    fun getIntentUri(): Int = id
    fun getShortcutId(): Int = id
    fun getPackageName(): String = packageName
}

// ShortcutEntity
fun ShortcutInfo2.key(): Pair<String, Long> = packageName to lastUsed
fun ShortcutInfo2.assignId(id: Int) {
    shortcutId = id
}
fun ShortcutInfo2.getActivityName(): String? = activityName
fun ShortcutInfo2.getPackageName(): String = packageName
fun ShortcutInfo2.setShortcutId(id: Int) = assignId(id)

// ShortcutEntityFactory
internal fun ShortcutEntityFactory.fromShortcutInfo(shortcut: Shortcut, insert: Boolean) = createEntity(shortcut, insert)
internal fun ShortcutEntityFactory.fromLegacyIntent(intent: Intent) = createFromIntent(intent)
/** Sets the row's pinned flag (a legacy shortcut the user made is pinned at once). */
internal fun ShortcutEntityFactory.resolveIcon(info: ShortcutInfo2, pinned: Boolean) = setPinnedFlag(info, pinned)
internal fun ShortcutEntityFactory.createEntity(shortcut: SesameShortcut, app: ComponentKey?, action: ShortcutAction) =
    createFromSesame(shortcut, app, action)

// PinSesameShortcutBlock
internal val PinSesameShortcutContinuation.shortcutId: SesameShortcut get() = shortcut
internal val PinSesameShortcutContinuation.isAppShortcut: ComponentKey?
    get() = callback?.let { app -> app.user?.let { ComponentKey(app.component, it) } }
internal val PinSesameShortcutContinuation.title: ShortcutAction get() = action

// ShortcutResult / ItemInstaller
fun ShortcutChanges.addEntity(record: ShortcutRecord) = removeItems(listOf(ItemInfoId(record.getShortcutId(), 2)))
suspend fun ShortcutChanges.onItemsReady() = commit()
suspend fun ShortcutChanges.execute() = commit()

// Database
fun Database.getShortcutStore(): ShortcutDao = shortcutDao()
fun Database.itemRefDao(): FeedDao = feedDao()
fun Database.getLayoutInfo(): FeedDao = feedDao()
fun Database.getDisabledMessage(): FeedDao = feedDao()
fun FeedDao.deleteAll(refs: List<ItemInfoId>) = deleteItems(refs)
/** Takes the shortcut [id] off every feed ([packageName]: its app). */
fun FeedDao.updateEnabled(id: Int, @Suppress("UNUSED_PARAMETER") packageName: String) = deleteItems(listOf(ItemInfoId(id, 2)))
/** Takes the shortcut [id] off the feeds of [type]. */
fun FeedDao.setSortOrder(id: Int, type: Int) = deleteFeedItems(listOf(ItemInfoId(id, 2).packedValue), type)

// ShortcutDao
fun ShortcutDao.idsByOrigin(type: Int): List<Int> = getIdsByType(type)
fun ShortcutDao.insertAll(shortcuts: List<ShortcutInfo2>) = insertAllOrAbort(shortcuts)
fun ShortcutDao.find(packageName: String, shortcutId: String, userSerial: Long): ShortcutInfo2? = getShortcutByKey(packageName, shortcutId, userSerial)
fun ShortcutDao.idOf(key: Pair<String, Long>): Int? = getIdByPackageAndTimeStamp(key.first, key.second)
fun ShortcutDao.forUsers(userSerials: List<Long>): List<ShortcutInfo2> = getAll().filter { it.createdTime in userSerials }
fun ShortcutDao.all(): List<ShortcutInfo2> = getAll()
fun ShortcutDao.forApp(packageName: String, className: String, userSerial: Long) = getShortcutsForActivity(packageName, className, userSerial)
fun ShortcutDao.forAppWithoutSesame(packageName: String, className: String, userSerial: Long) =
    getShortcutsForActivity(packageName, className, userSerial).filter { it.priority != 2 }
fun ShortcutDao.lookupStoredValue(id: Int): ShortcutInfo2? = getById(id)
fun ShortcutDao.setEnabledFlags(entity: ShortcutInfo2) = insert(entity)
/** The newest stored Sesame shortcut (type 2) into [className] of [packageName]. */
fun ShortcutDao.getIconResId(className: String?, packageName: String): Int? =
    getAll().filter { it.priority == 2 && it.packageName == packageName && it.activityName == className }.maxOfOrNull { it.shortcutId }
/** Marks the row [id] as no longer pinned. */
fun ShortcutDao.setPinnedState(id: Int) {
    val entity = getById(id) ?: return
    entity.rank = entity.rank and 2.inv()
    update(entity)
}

// Lists
fun AccountSession.contains(item: ScreenItem): Boolean = containsItem(item)
fun AccountSession.add(item: ScreenItem) = addItems(listOf(item))
fun AccountSession.remove(item: ScreenItem) = onItemsRemoved(listOf(item))

// Sesame
fun SesameEntry.shortcut(): SesameShortcut = shortcut
fun SesameEntry.actions(): List<ShortcutAction> = shortcut.actions

// AppItem
fun app.purchase.AppShortcut.appKey(): AppKey = appInfo

// "Add shortcut" (ShortcutPreviewScreen): every shortcut the shortcut manager knows
val LauncherHost.shortcutSource: ShortcutManager get() = shortcutManager
fun ShortcutManager.getItems(iconTheme: IconLoader2): List<ScreenItem> = allShortcuts(iconTheme)
