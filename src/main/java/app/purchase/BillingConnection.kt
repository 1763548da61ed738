/*
 * Keeps a billing client connected and runs onConnected once it is ready. Construction and each
 * reported disconnect call tryConnect, where an atomic flag lets only one attempt loop run at a
 * time. Each try calls startConnection and suspends on a channel until onBillingSetupFinished
 * forwards the setup result; the result code decides whether to run the callback, only log, or
 * throw. After the loop an analytics event reports whether the client ended ready, and the flag is
 * cleared.
 */
package app.purchase

import dralalio.launcher.util.BRException
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BillingConnection(
    private val scope: CoroutineScope,
    private val billingClient: BillingClient,
    private val analytics: EventLogger,
    // invoked when a billing client is ready
    private val onConnected: Action<Unit>
) : BillingClientStateListener {

    // receives results from [onBillingSetupFinished]
    private val purchaseChannel = Channel<BillingResult>(Channel.UNLIMITED)

    // [true] if a connection attempt is in progress
    private val connecting = AtomicBoolean()

    init {
        // start connection process
        tryConnect()
    }

    /**
     * Waits 8000 ms before reconnecting; if by then the client is ready or an attempt is already
     * running, tryConnect returns at once.
     */
    override fun onBillingServiceDisconnected() {
        scope.launch {
            delay(8000L)
            tryConnect()
        }
    }

    fun tryConnect() {
        // getAndSet returns the old value, so only the caller that flips the flag from false goes
        // on; when the client is already ready the flag is left untouched.
        if (billingClient.isReady || connecting.getAndSet(true)) {
            return
        }
        scope.launch {
            retryBillingOperation(6, 4000L) { attempt ->
                if (billingClient.isReady) {
                    onConnected()
                } else {
                    val message = "Trying to start connection (attempt #$attempt)"
                    // try to start connection
                    billingClient.startConnection(this@BillingConnection)
                    // wait for a response
                    purchaseChannel.receive().let { result ->
                        when (result.responseCode) {
                            // only logged
                            BillingResponseCode.SERVICE_TIMEOUT,
                            BillingResponseCode.BILLING_UNAVAILABLE,
                            BillingResponseCode.DEVELOPER_ERROR -> {
                                // These codes end the attempt without throwing.
                                logResult(result)
                            }
                            BillingResponseCode.SERVICE_DISCONNECTED -> {
                                throw BRException(result)
                            }
                            // run the callback
                            BillingResponseCode.OK -> {
                                onConnected()
                            }
                            else -> {
                                BRException(result).let { brException ->
                                    logError(brException)
                                    throw brException
                                }
                            }
                        }
                    }
                }
            }
            // log the result
            when {
                // Judged by isReady, not by the last code, so an attempt that ended with a
                // logged-only code still reports failure.
                billingClient.isReady ->
                    "billing_connection_successful"
                else ->
                    "billing_connection_failed"
            }.also {
                analytics.logEvent(it)
            }
            // allow further attempts
            connecting.set(false)
        }
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        purchaseChannel.trySend(result)
    }

    companion object
}
