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

/** Sets the layout height of [view] (the widget picker's previews follow the widget's aspect ratio). */
fun dralalio.launcher.util.ImmersiveModeHelper.setHeight(view: android.view.View, height: Int) {
    val params = view.layoutParams ?: return
    if (params.height != height) {
        params.height = height
        view.layoutParams = params
    }
}

fun dralalio.launcher.util.ImmersiveModeHelper.setPreviewSize(view: android.view.View, height: Int) = setHeight(view, height)

/** The display density (px per dp) the widget sizes in dp are scaled with. */
val app.purchase.DensityUtil.scaleFactor: Float get() = density()

/** [icon] with [badge] drawn at a third of its size over its bottom end corner (the widget picker's app icons). */
fun dralalio.launcher.icon.IconLoader2.applyBadge(
    icon: android.graphics.drawable.Drawable,
    badge: android.graphics.drawable.Drawable?
): android.graphics.drawable.Drawable {
    if (badge == null) return icon
    val layers = android.graphics.drawable.LayerDrawable(arrayOf(icon, badge))
    val badgeSize = maxOf(icon.intrinsicWidth, 1) / 3
    layers.setLayerSize(1, badgeSize, badgeSize)
    layers.setLayerGravity(1, android.view.Gravity.BOTTOM or android.view.Gravity.END)
    return layers
}
