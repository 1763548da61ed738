/*
 * Wraps a CALL_PHONE permission request through the host's permission manager as a suspend
 * function that coroutine code can invoke.
 */
package dralalio.launcher.sesame

import dralalio.launcher.core.LauncherHost
import kotlinx.coroutines.CoroutineScope

internal class CallPhonePermissionCoroutine(
    private val host: LauncherHost,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is never used; each call forwards one request.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        host.permissionManager.requestPermission("android.permission.CALL_PHONE")
    }
}
