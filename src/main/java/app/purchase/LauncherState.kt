package app.purchase

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import dralalio.launcher.core.LauncherHost

/**
 * The purchase/licence state that AppEntityInitializer checks before it turns an app's plugin flags on:
 * whether this launcher is the default home app, and the purchase tokens stored in the Purchase table.
 */
class LauncherState(private val host: LauncherHost) {

    class HomeSettings(private val context: Context) {
        /** True when this launcher is the default home app. */
        fun isEnabled(): Boolean = context.packageManager.resolveActivity(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY
        )?.activityInfo?.packageName == context.packageName
    }

    val homeSettings = HomeSettings(host.appContext)

    /** The purchase tokens of the stored purchases. */
    val pinnedIds: List<String>
        get() = host.database.billingStore().getAll().map { it.purchaseToken }
}
