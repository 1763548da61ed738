package common

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.purchase.PurchaseModel
import dralalio.launcher.core.LauncherHost
import java.lang.ref.WeakReference

/** The runtime permissions the launcher checks (host `permissions`). */
class Permissions(context: Context) {
    val location = Permission(context, Manifest.permission.ACCESS_FINE_LOCATION)

    class Permission(private val context: Context, private val name: String) {
        fun isGranted(): Boolean = ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED
    }
}

/** Whether the Pro features may be used (host `featureAccess`): only with an active purchase. */
class FeatureAccess(private val purchaseModel: PurchaseModel) {
    fun isGranted(): Boolean = purchaseModel.pendingPurchase.isActive()
}

/** The launcher activity in front (host `activityHolder`). */
class ActivityHolder(private val host: LauncherHost) {
    /** Runs [block] with the activity in front; the reference is empty when there is none. */
    fun withActivity(block: (WeakReference<Activity>) -> Unit) {
        block(WeakReference(host.activity))
    }
}
