package app.purchase

import com.android.billingclient.api.JZe5UHjKLwlubLUpYTuEzLn
import kotlinx.coroutines.channels.Channel

internal object PurchaseChannelFactory : () -> Channel<JZe5UHjKLwlubLUpYTuEzLn> {
    override fun invoke(): Channel<JZe5UHjKLwlubLUpYTuEzLn> =
        Channel<JZe5UHjKLwlubLUpYTuEzLn>(Channel.UNLIMITED)
}
