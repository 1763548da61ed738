/*
 * Creates a new purchase channel on each call; unlimited capacity keeps senders from suspending.
 */
package app.purchase

import com.android.billingclient.api.Purchase
import kotlinx.coroutines.channels.Channel

internal object PurchaseChannelFactory : () -> Channel<Purchase> {
    override fun invoke(): Channel<Purchase> =
        Channel<Purchase>(Channel.UNLIMITED)
}
