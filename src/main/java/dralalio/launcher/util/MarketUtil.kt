package dralalio.launcher.util

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Intents for the app store. */
object MarketUtil {

    /** Views the store page of [packageName] (a `market://details` link, which store apps handle). */
    fun createDetailsIntent(context: Context, packageName: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
}
