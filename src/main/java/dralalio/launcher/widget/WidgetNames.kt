package dralalio.launcher.widget

import android.content.Intent
import app.purchase.ItemInfo
import app.purchase.ItemInfoId
import common.AppInfo

/** The widget provider list and the picker's rows, under the names their callers use. */
typealias WidgetLoader = WidgetManager
internal typealias WidgetPrimaryPreview = WidgetPrimaryPreviewHsi
internal typealias WidgetProviderList = SecondaryWidgetPreviewScreen

/** A placed widget (item type 1). */
typealias WidgetItemInfo = ResizableWidget
typealias WidgetEntry = ResizableWidget

/** The debug build's widget manager: no feature-flagged widget behaviour exists, so it is the plain one. */
typealias FeatureFlagsWidgetManager = WidgetManager

/** The provider component of a placed widget with its user profile ([ResizableWidget.componentName]). */
class WidgetComponentKey(val appInfo: AppInfo) {
    val componentName get() = appInfo.componentName
    val user get() = appInfo.userHandle

    override fun toString(): String = appInfo.toString()
}

/** The item's id and type. */
val ItemInfo.key: ItemInfoId get() = itemInfoId
val ItemInfoId.id: Int get() = itemId
val ItemInfoId.type: Int get() = itemType

var ResizableWidget.widgetId: Int
    get() = getWidgetId()
    set(value) = setWidgetId(value)

/** The width mode: 0 with side margins, 1 the full width. */
var ResizableWidget.sizeMode: Int
    get() = getSizeMode()
    set(value) = setSizeMode(value)

val ResizableWidget.componentName: WidgetComponentKey
    get() = WidgetComponentKey(userHandle)

/** The options kept for a rebind of a restored widget; null clears them (an empty intent carries none). */
var ResizableWidget.intent: Intent?
    get() = getIntent()
    set(value) = setIntent(value ?: Intent())

/** The widget rows of the database, under the names [WidgetManager] uses. */
val dralalio.launcher.savesystem.Database.widgets: WidgetDao get() = widgetDao()
val dralalio.launcher.savesystem.Database.widgetHosts: WidgetDao get() = widgetDao()
fun WidgetDao.setAlignment(id: Int, alignment: Int) = updateAlignment(id, alignment)
fun WidgetDao.delete(id: Int) = deleteById(id)
fun WidgetDao.updateWidget(id: Int, flags: Int) = updateFlags(id, flags)

/** The item model forgets the removed item [key]. */
fun app.purchase.ItemModel.onItemRemoved(key: ItemInfoId) = applyUpdate(key)

/** The user profiles whose widget providers are listed. */
val android.os.UserManager.profiles: List<android.os.UserHandle> get() = userProfiles

/** The holder [InsetsListener] hands its long presses to. */
fun InsetsListener.setWidgetViewHolder(holder: ItemHostWidget) {
    widgetViewHolder = holder
}
