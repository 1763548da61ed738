package common

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Process
import android.provider.MediaStore
import app.purchase.ActivityWrapper
import dralalio.launcher.core.LauncherHost

/** Finds the apps the user picked as default for the everyday tasks (phone, messages, browser, e-mail, camera). */
object ComponentLoader {

    private fun defaultIntents(): List<Intent> = listOf(
        Intent(Intent.ACTION_DIAL),
        Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING),
        Intent(Intent.ACTION_VIEW, Uri.parse("http://")).addCategory(Intent.CATEGORY_BROWSABLE),
        Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL),
        Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
    )

    /** The launcher activities of those default apps, for the current user, in the order above. */
    fun loadComponents(host: LauncherHost): List<ActivityWrapper> {
        val context = host.appContext
        val packageManager = context.packageManager
        val launcherApps = context.getSystemService(android.content.pm.LauncherApps::class.java)
        val user = Process.myUserHandle()
        val packages = defaultIntents().mapNotNull { intent ->
            // With no default set, the resolver (package "android") answers: no app to take.
            packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                ?.activityInfo?.packageName
                ?.takeIf { it != "android" }
        }.distinct()
        return packages.mapNotNull { pkg ->
            launcherApps.getActivityList(pkg, user).firstOrNull()?.let { ActivityWrapper(it) }
        }
    }
}
