package app.purchase

import dralalio.launcher.dialog.MessageDialog
import kotlinx.coroutines.launch

/**
 * Fills the dialog shown after a permission was denied. Its positive button asks for the
 * permission again.
 */
internal class PermissionDeniedDialogBuilder(
    private val permissionManager: PermissionManager,
    private val messageRes: Int,
    private val permission: String,
) : (MessageDialog.Builder) -> Unit {
  override fun invoke(builder: MessageDialog.Builder) {
    builder.title(2131820765)
    builder.message(messageRes)
    builder.positiveButton(2131820654) { dialog, _ ->
      dialog.launch {
        if (permissionManager.requestPermission(permission) == PermissionStatus.DENIED_FOREVER) {
          permissionManager.startAppDetailsSettings()
        }
        dialog.dismiss()
      }
    }
    builder.onCloseClick { dialog, _ -> dialog.dismiss() }
  }
}
