package dralalio.launcher.util

import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

/** Location fixes from Google Play services, as suspend calls; a missing permission or failure gives null. */
object LocationUtils {
    /** One precise fix, wanted within 10 s; the updates stop after the first one. */
    fun createLocationRequest(): LocationRequest = LocationRequest.create()
        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        .setInterval(10000L)
        .setFastestInterval(1000L)
        .setNumUpdates(1)

    /** The last fix the device knows, or null. */
    suspend fun getLastLocation(client: FusedLocationProviderClient): Location? = suspendCancellableCoroutine { continuation ->
        try {
            // A successful lookup may still have no location, which the success listener does not take
            client.lastLocation
                .addOnSuccessListener { location: Location? ->
                    if (location != null) LocationSuccessListener(continuation).onSuccess(location)
                    else continuation.resumeWith(Result.success(null))
                }
                .addOnFailureListener(LocationFailureListener(continuation))
        } catch (permissionError: SecurityException) {
            continuation.resumeWith(Result.success(null))
        }
    }

    /** A fresh fix for [request]. */
    suspend fun requestLocation(client: FusedLocationProviderClient, request: LocationRequest): Location? =
        coroutineScope { GetCurrentLocationContinuation(client, request).invoke(this) }

    /** @see requestLocation */
    suspend fun getCurrentLocation(client: FusedLocationProviderClient, request: LocationRequest): Location? =
        requestLocation(client, request)
}

/** The weather code calls [LocationUtils] by this name too. */
typealias LocationHelper = LocationUtils
