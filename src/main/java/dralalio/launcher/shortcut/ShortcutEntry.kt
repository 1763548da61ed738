package dralalio.launcher.shortcut

import app.purchase.BaseLauncherPage
import app.purchase.ScreenItem
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.Section

/**
 * A row of the "Add shortcut" screen ([ShortcutPreviewScreen]): one shortcut [item] of an app, shown as a shortcut row
 * (view type 9, an app-list row) under its app's header, in that header's scrollbar [section]. A tap opens the item (its config activity).
 */
class ShortcutEntry(host: LauncherHost, item: ScreenItem, override val section: Section) : BaseLauncherPage(host, 9, item)
