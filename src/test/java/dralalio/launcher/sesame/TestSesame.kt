package dralalio.launcher.sesame

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import dralalio.launcher.TestLauncher
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction
import ninja.sesame.lib.bridge.v1_1.SesameConnectBinder
import org.robolectric.Shadows.shadowOf

/** Sesame for tests: its app installed and its bridge service bound (Robolectric's bindService) to a binder holding shortcuts. */
object TestSesame {
    fun install(vararg shortcuts: SesameShortcut): SesameConnectBinder {
        val pkg = NotificationItem.SESAME_PACKAGE
        shadowOf(TestLauncher.app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
        val service = ComponentName(pkg, "ninja.sesame.lib.bridge.v1_1.SesameConnect")
        return SesameConnectBinder(*shortcuts).also {
            shadowOf(TestLauncher.app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(service), service, it)
        }
    }

    /** A deep link of org.example.maps labelled [label] whose action views [uri]. */
    fun mapsLink(label: String, uri: String) = SesameShortcut().apply {
        type = "deepLink"; packageName = "org.example.maps"; componentName = "org.example.maps/.Main"; plainLabel = label
        actions.add(ShortcutAction().apply { intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)) })
    }
}
