package dralalio.launcher.weather

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Whether the server can be reached now. The weather refresh is skipped while there is no network ([isSuspended]; the
 * next minute tick tries again), and a fetch that has begun waits for a network ([awaitReady]). The host exposes it as
 * `refreshPolicy` and `readyState`.
 */
class NetworkState(context: Context) {
    private val connectivity = context.getSystemService(ConnectivityManager::class.java)

    private fun isConnected(): Boolean =
        connectivity.getNetworkCapabilities(connectivity.activeNetwork)
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

    fun isSuspended(): Boolean = !isConnected()

    /** Returns once a network is available. */
    suspend fun awaitReady() {
        if (isConnected()) return
        suspendCancellableCoroutine<Unit> { cont ->
            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    connectivity.unregisterNetworkCallback(this)
                    if (cont.isActive) cont.resume(Unit)
                }
            }
            connectivity.registerDefaultNetworkCallback(callback)
            cont.invokeOnCancellation { runCatching { connectivity.unregisterNetworkCallback(callback) } }
        }
    }
}
