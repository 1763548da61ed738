/*
 * Configures a ConfirmDialog builder as a function object. The retry button runs a coroutine on
 * the dialog that requests the permission again.
 */
package app.purchase

import dralalio.launcher.R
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
    builder.setTitle(R.string.permission_denied_title)
    builder.setMessage(messageRes); builder.dismissOnClick = false
    builder.setPositiveAction(R.string.permission_denied_retry) { dialog, _ ->
      dialog.launch {
        // A DENIED_FOREVER result opens the app details settings page. Because dismissOnClick is
        // false, the dialog closes only after the request finishes.
        if (permissionManager.requestPermission(permission) == PermissionStatus.DENIED_FOREVER) {
          permissionManager.startAppDetailsSettings()
        }
        dialog.dismiss()
      }
    }
    builder.setCancelable(true)
  }
}
