package app.purchase

import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.ConfirmDialog
import dralalio.launcher.widget.ResizableWidget

/**
 * Asks before an action of the details sheet changes the home screen. For an app: hiding it (hidden apps stay in the
 * search and in the hidden apps settings, where they can be shown again; [LauncherHost.blacklist]). For the home
 * widget: letting it fill the screen's width (size mode 1, no margins) or not.
 */
class ItemRequest(host: LauncherHost, item: ScreenItem) : ConfirmDialog(host.context, true, { builder ->
    if (item is ResizableWidget) {
        builder.title = host.context.getText(R.string.primary_fill_screen)
        builder.setPositiveButton(R.string.primary_fill_screen) { _, _ ->
            host.widgetManager.updateHomeWidgetAlignment(if (item.getSizeMode() == 1) 0 else 1) // redrawn and stored
        }
    } else {
        builder.title = host.context.getString(R.string.hide_app_title, item.label)
        builder.setMessage(host.context.getText(R.string.hide_app_message))
        builder.setPositiveButton(R.string.blacklist_add_menu) { _, _ -> host.dataSource.blacklist.add(item) }
    }
})
