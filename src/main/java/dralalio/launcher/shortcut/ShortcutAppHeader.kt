/*
 * Shows one installed app as a header row in a scrolling list. The app's label is loaded once at
 * construction, and a formatted copy of it names the scrollbar section. Each bind sets the raw
 * title straight away. It then launches a job in the inherited scope and stores that job on the
 * holder. The job loads the app icon, badges it for the app's user on the IO dispatcher, and
 * applies it only while the job is still active and the holder is still reachable.
 */
package dralalio.launcher.shortcut

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import common.AppInfo
import app.purchase.ItemViewHolder as HeaderViewHolder
import app.purchase.HomeAdapter
import app.purchase.ScrollItemListener
import app.purchase.QueryNormalizer as TextFormatter
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.icon.IconLoader2
import dralalio.launcher.scrollbar.ScrollbarItemImpl
import dralalio.launcher.scrollbar.Section
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

class ShortcutAppHeader(
    launcher: LauncherHost,
    private val packageManager: PackageManager,
    private val applicationInfo: ApplicationInfo,
    private val info: AppInfo,
    textFormatter: TextFormatter,
    private val iconFactory: IconLoader2
) : ScrollItemListener(launcher, 24) {

    /**
     * Loaded eagerly, so each construction queries the package manager; the raw title is what rows
     * display.
     */
    private val title: CharSequence = applicationInfo.loadLabel(packageManager)
    val label: String = textFormatter.format(title)
    val scrollbarItem: Section = ScrollbarItemImpl(label)

    override fun onBindViewHolderInternal(holder: HomeAdapter.BaseViewHolder) {
        val header = holder as HeaderViewHolder
        header.titleView().setText(title)

        // Weak reference so a recycled holder is not kept alive by the icon job
        val headerRef = WeakReference(header)
        header.setJob(scope.launch {
            val iconDrawable = withContext(kotlinx.coroutines.Dispatchers.IO) {
                iconFactory.getBadgedDrawable(applicationInfo.loadIcon(packageManager), info.userHandle)
            }
            // Skips the update if the job was cancelled while the icon was loading.
            if (isActive) {
                headerRef.get()?.setLoadedDrawable(iconDrawable)
            }
        })
    }

    override val section: Section get() {
        return scrollbarItem
    }
}
