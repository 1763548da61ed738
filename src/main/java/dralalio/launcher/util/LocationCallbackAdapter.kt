package dralalio.launcher.util

import android.location.Location
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** Hands the first location update to [continuation] (later ones are ignored). */
internal class LocationCallbackAdapter(private val continuation: CancellableContinuation<Location?>) : LocationCallback() {
    override fun onLocationResult(result: LocationResult) {
        if (continuation.isActive) {
            continuation.resume(result.lastLocation)
        }
    }
}
