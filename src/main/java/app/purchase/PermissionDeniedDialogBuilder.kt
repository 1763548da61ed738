package app.purchase

import dralalio.launcher.dialog.ConfirmDialog
import kotlinx.coroutines.launch

/**
 * Fills the dialog shown after a permission was denied. Its positive button asks for the
 * permission again.
 */
internal class PermissionDeniedDialogBuilder(
    private val permissionManager: PermissionManager,
    private val messageRes: Int,
    private val permission: String,
) : (ConfirmDialog.Builder) -> Unit {
  override fun invoke(builder: ConfirmDialog.Builder) {
    builder.setTitle(2131820765)
    builder.setMessage(messageRes); builder.dismissOnClick = false
    builder.setPositiveAction(2131820654) { dialog, _ ->
      dialog.launch {
        if (permissionManager.requestPermission(permission) == PermissionStatus.DENIED_FOREVER) {
          permissionManager.startAppDetailsSettings()
        }
        dialog.dismiss()
      }
    }
    builder.setCancelable(true)
  }
}
