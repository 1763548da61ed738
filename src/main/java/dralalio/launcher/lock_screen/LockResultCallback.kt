/*
 * Resumes a suspended coroutine with true when the libsu shell command succeeded, otherwise false.
 */
package dralalio.launcher.lock_screen

import com.topjohnwu.superuser.Shell
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class LockResultCallback(private val continuation: Continuation<in Boolean>) :
    Shell.ResultCallback {
    override fun onResult(out: Shell.Result) {
        continuation.resume(out.isSuccess)
    }
}
