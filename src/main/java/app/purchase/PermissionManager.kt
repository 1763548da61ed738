/*
 * Checks and requests Android runtime permissions for a launcher. The suspend request registers a
 * one-shot listener on the shared requester, asks through the activity once the requester supplies
 * one, and maps the answer to a PermissionStatus. If no answer arrives within 10 seconds, it
 * reports DENIED_ONCE. The class also opens the system app-details screen, shows a denial dialog
 * through the launcher's dialog manager, and tests whether an app on the device declares a
 * permission.
 */
package app.purchase

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import dralalio.launcher.core.Launcher
import dralalio.launcher.util.ActivityOptionsHelper
import dralalio.launcher.util.FeatureFlags
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

    /**
     * The requester is internal so that dialogs built here can reach it, and requests go through
     * it so that results return to listeners added here.
     */
    class PermissionManager(private val context: Context, internal val requester: PermissionRequester) {

        companion object {
            // Request code used for every runtime permission request made here
            private const val PERMISSION_REQUEST_CODE = 5406
        }

        fun hasTelephonyFeature(): Boolean {
            return context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
        }

        fun hasPermission(permission: String): Boolean {
            return PermissionCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }

        fun hasLocationPermission(): Boolean {
            return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        }

        fun hasCalendarPermission(): Boolean {
            return hasPermission(Manifest.permission.READ_CALENDAR)
        }

        /**
         * An already-held permission returns GRANTED at once, with no listener, activity or
         * timeout involved.
         */
        suspend fun requestPermission(permission: String): PermissionStatus {
            if (hasPermission(permission)) {
                return PermissionStatus.GRANTED
            }
            // The timeout is in milliseconds. On expiry it cancels the inner suspension and yields
            // null, which the elvis operator turns into DENIED_ONCE.
            return withTimeoutOrNull(10000) {
                suspendCancellableCoroutine { cont ->
                    requester.whenActivityAvailable { activityRef ->
                        val listener = object : PermissionRequester.Listener {
                            override fun onRequestPermissionsResult(
                                activity: Activity,
                                requestCode: Int,
                                permission: String,
                                granted: Boolean
                            ): Boolean {
                                // A result with any other request code is left unhandled by
                                // returning false, so other listeners on the requester still see
                                // it.
                                if (requestCode == PERMISSION_REQUEST_CODE) {
                                    // The listener removes itself before resuming, so it handles
                                    // at most one result.
                                    requester.removeListener(this)
                                    val status = when {
                                        granted -> PermissionStatus.GRANTED
                                        // A rationale means the user can still be asked again,
                                        // giving DENIED_ONCE. With the flag off, every denial is
                                        // DENIED_FOREVER.
                                        FeatureFlags.rationaleEnabled && activity.shouldShowRequestPermissionRationale(permission) -> PermissionStatus.DENIED_ONCE
                                        else -> PermissionStatus.DENIED_FOREVER
                                    }
                                    cont.resume(status)
                                    return true
                                }
                                return false
                            }

                            override fun onActivityResult(
                                activity: Activity?,
                                requestCode: Int,
                                resultCode: Int,
                                data: Intent?
                            ): Boolean {
                                // Activity results are never consumed by this listener.
                                return false
                            }
                        }
                        requester.addListener(listener)
                        // Cancellation, including the timeout above, unregisters the listener, so
                        // a later result cannot resume a finished continuation.
                        cont.invokeOnCancellation {
                            requester.removeListener(listener)
                        }
                        val activity = activityRef.get()
                        // If the activity reference has been cleared, no request is sent, and the
                        // call waits for the timeout and returns DENIED_ONCE.
                        if (activity != null) {
                            requestPermissions(activity, permission, PERMISSION_REQUEST_CODE)
                        }
                    }
                }
            } ?: PermissionStatus.DENIED_ONCE
        }

        internal fun requestPermissions(activity: Activity, permission: String, requestCode: Int) {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        }

        internal fun startAppDetailsSettings() {
            // This opens the settings details page for the package name written literally here.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", "dralalio.launcher", null))
            // NEW_TASK is required because the context used to start the activity need not be an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.sourceBounds = null
            // Options are derived from a null view first, falling back to defaults for the
            // context.
            val opts = ActivityOptionsHelper.fromView(null) ?: ActivityOptionsHelper.defaultOptions(context)
            try {
                context.startActivity(intent, opts)
            } catch (e: ActivityNotFoundException) {
                ErrorReporter.activityNotFound(context)
            } catch (e: Exception) {
                ErrorReporter.reportError(context, e)
            }
        }

        /**
         * No permission is requested here directly. The dialog receives this manager, the request
         * code and the permission, and the launcher only supplies the dialog manager.
         */
        fun requestPermissionOn(launcher: Launcher, permission: String, requestCode: Int) {
            launcher.dialogManager.show(
                PermissionDeniedDialogBuilder(this, requestCode, permission)
            )
        }
    
        /** Tasker's plug-in permission (ContextualProfilesManager: Tasker/Locale profile editing needs it on the device). */
        val tasker = DeclaredPermission("net.dinglisch.android.tasker.PERMISSION_RUN_TASKS")

        /** A permission that an app on the device declares; [isInstalled] is true while such an app is installed. */
        inner class DeclaredPermission(val name: String) {
            // The property is evaluated on every read, so it follows installs and removals.
            // getPermissionInfo throws NameNotFoundException when no installed package defines the
            // name.
            val isInstalled: Boolean
                get() = try {
                    context.packageManager.getPermissionInfo(name, 0)
                    true
                } catch (e: PackageManager.NameNotFoundException) {
                    false
                }
        }
    }
