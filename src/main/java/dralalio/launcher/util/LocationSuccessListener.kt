/*
 * Resumes a suspended location lookup with the location a successful Play services task delivers,
 * paired with the failure listener's null.
 */
package dralalio.launcher.util

import android.location.Location
import com.google.android.gms.tasks.OnSuccessListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class LocationSuccessListener(private val continuation: Continuation<Location?>)
    : OnSuccessListener<Location> {

    override fun onSuccess(location: Location) {
        continuation.resume(location)
    }
}
