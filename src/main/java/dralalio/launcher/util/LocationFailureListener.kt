package dralalio.launcher.util

import android.location.Location
import com.google.android.gms.tasks.OnFailureListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Turns a failed location task into a null result for the suspended caller.
 */
internal class LocationFailureListener(private val continuation: Continuation<Location?>)
    : OnFailureListener {

    // A failed lookup is not an error for the caller, it just yields no location
    override fun onFailure(exception: Exception) {
        continuation.resume(null)
    }
}
