/*
 * Shows a sheet that offers to apply the icon pack named by the "packageName" intent extra. If the
 * extra is missing or the package can't be resolved, it reports an error and closes. Otherwise it
 * loads the app's label and icon off the main thread and then shows them. The install button then
 * installs the pack through the host's installer, starts the animated home screen and closes. The
 * close button and the scrim both just finish the activity.
 */
package dralalio.launcher.icon

import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.purchase.ErrorReporter
import app.purchase.fadeInAnimator
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.SheetMode
import dralalio.launcher.ui.ImmersiveLauncherActivity
import dralalio.launcher.util.LauncherUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ApplyIconPackActivity : ImmersiveLauncherActivity() {
    override val dialogType: SheetMode get() = SheetMode.NONE

    val contentRoot: ViewGroup
        get() = throw NotImplementedError()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both lookups return through finishWithError, so a missing extra or unknown package
        // reports and closes before any layout is set.
        val packageName: String = intent.getStringExtra("packageName")
            ?: return finishWithError()
        val applicationInfo: ApplicationInfo = LauncherUtil.getApplicationInfo(packageManager, packageName)
            ?: return finishWithError()

        // Set before setContentView so the inflated views pick up the sheet style.
        setTheme(themeSource().themes.sheetStyle)
        setContentView(R.layout.install_icon_pack_dialog_root)

        val imageScrim: View = findViewById(R.id.image_scrim)
        val appIcon: AppCompatImageView = findViewById(R.id.item_icon)
        val title: TextView = findViewById(R.id.install_icon_pack_title_text)
        val appName: TextView = findViewById(R.id.install_icon_pack_app_name_text)
        val installButton: TextView = findViewById(R.id.install_icon_pack_install_button)
        val closeButton: TextView = findViewById(R.id.install_icon_pack_close_button)

        closeButton.setOnClickListener { finish() }
        title.text = getString(R.string.install_icon_pack_title)
        imageScrim.setOnClickListener { finish() }
        imageScrim.fadeInAnimator().setStartDelay(300).start()

        // Label and icon are loaded on Dispatchers.IO, and the views are only touched after
        // withContext returns.
        launch {
            val nameWithIcon: Pair<CharSequence, Drawable> = withContext(Dispatchers.IO) {
                applicationInfo.loadLabel(packageManager) to applicationInfo.loadIcon(packageManager)
            }

            appIcon.setImageDrawable(nameWithIcon.second)
            appName.text = nameWithIcon.first
            // Wired only after loading, so the pack is always named with the loaded label.
            installButton.setOnClickListener {
                themeSource().packInstaller().installPack(themeSource(), IconPackInfo(packageName, nameWithIcon.first.toString()))
                LauncherUtil.startAnimatedHome(this@ApplyIconPackActivity)
                finish()
            }
        }
    }

    /**
     * Returns Unit, which lets onCreate use it directly in its early returns.
     */
    private fun finishWithError() {
        ErrorReporter.reportError(this)
        finish()
    }

    override fun getExtraUiFlags(): Int = 512

    /** The host, whose theme settings and icon pack this sheet uses. */
    private fun themeSource(): LauncherHost = appComponent()
}
