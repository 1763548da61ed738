package dralalio.launcher.util

import android.location.Location
import android.os.Looper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Asynchronously gets the current location via Google Play services. If the client has permissions
 * to call [FusedLocationProviderClient.requestLocationUpdates] for the given [request], a location
 * callback is registered on the main looper and its result is returned. Otherwise this returns null.
 *
 * @see FusedLocationProviderClient.requestLocationUpdates
 *
 * @param request the location request for the updates
 */
internal class GetCurrentLocationContinuation(
        private val client: FusedLocationProviderClient,
        private val request: LocationRequest
) : suspend (CoroutineScope) -> Location? {

    override suspend fun invoke(scope: CoroutineScope): Location? {
        // Kept outside the suspend block so the finally step can unregister the callback whether
        // the call resumes or is cancelled.
        var registered: LocationCallback? = null
        try {
            return suspendCancellableCoroutine { continuation ->
                try {
                    val callback: LocationCallback = LocationCallbackAdapter(continuation)
                    client.requestLocationUpdates(
                            request, callback, Looper.getMainLooper()
                    )
                    // Set only after registration succeeds, so a SecurityException leaves nothing
                    // to remove.
                    registered = callback
                } catch (permissionError: SecurityException) {
                    // Missing location permission yields null instead of an exception.
                    continuation.resume(null)
                }
            }
        } finally {
            // Stops updates once a result arrives or the caller cancels.
            registered?.let { client.removeLocationUpdates(it) }
        }
    }
}
