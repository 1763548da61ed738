package app.purchase

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import common.ViewUtils

/** Opens the launcher's store page so that the user can rate it. */
class AppRater(private val context: Context) {

    /** Opens the store page from [view]; false when no store app (nor browser) could show it. */
    fun isRateAvailable(view: View?): Boolean {
        val packageName = context.packageName
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
        for (intent in listOf(market, web)) {
            addLaunchFlags(intent)
            intent.sourceBounds = view?.let(ViewUtils::getScreenBounds)
            if (intent.resolveActivity(context.packageManager) != null) {
                return try {
                    context.startActivity(intent)
                    true
                } catch (e: Exception) {
                    false
                }
            }
        }
        return false
    }
}
