/*
 * Backs the screen for adding apps to the blacklist: it starts from the host blacklist's items
 * sorted by label, offers one text row as its action, and builds its summary from visible and
 * total counts. Saving replaces the whole blacklist, sets the onboarding hide-apps flag when the
 * list is non-empty, then refreshes state. filterSuggestions picks candidate apps, drops default
 * handlers for common intents, and orders the rest with PriorityComparator.
 */
package app.purchase

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.Telephony
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

class SuggestionProvider(host: LauncherHost) :
    BaseSetting(
        host,
        ScreenType.BLACKLIST_ADD,
        host.blacklist.items.sortedWith(
            Comparator<ScreenItem> { lhs, rhs ->
                compareValues(lhs.label, rhs.label)
            }
        ),
        false
    ) {

    override fun isEnabled(): Boolean = true
    private val packageManager = context.packageManager
    override val actions: Array<ScrollItemListener> =
        arrayOf(TextRow(host, R.string.blacklist_add, R.string.blacklist_add_summary))

    override fun saveItems(screenItems: List<ScreenItem>) {
        clearFindViewByIdCacheState()
        hostContext.blacklist.replaceAll(screenItems)
        // an app hidden: the onboarding's hide-apps step is done
        if (screenItems.isNotEmpty()) hostContext.onboardingManager.addFlag(OnboardingManager.FLAG_HIDE_APPS)
        refreshState()
    }

    override fun getSummary(): HeaderState {
        // The plural form is picked by the visible count, which is also the first format argument,
        // with the total count second.
        val itemCount = visibleItems.size
        val resources = hostContext.context.resources
        return HeaderState(
            resources.getQuantityString(R.plurals.blacklist, itemCount, itemCount, totalItemCount),
            maxLines = 1
        )
    }

    override fun filterSuggestions(items: List<ScreenItem>): List<ScreenItem> {
        val apps = items.mapNotNull { it as? AppShortcut }
        val minPriority = PriorityComparator
        val largeIcons = hostContext.settings.isLargeIconsEnabled()
        val hasUserFavorites = FlagMaskPredicate
        // Default browser, camera, messaging, dialer, contacts, gallery, calendar and store apps
        val recentApps = listOf(
            resolveSinglePackage(Intent(Intent.ACTION_VIEW, Uri.parse("http://"))),
            resolveSinglePackage(Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)),
            Telephony.Sms.getDefaultSmsPackage(context),
            resolveSinglePackage(
                Intent(Intent.ACTION_DIAL, Uri.parse("tel:+123456"))
            ),
            resolveSinglePackage(Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)),
            resolveSinglePackage(Intent(Intent.ACTION_VIEW).setType("image/*")),
            resolveSinglePackage(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR)),
            resolveSinglePackage(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=dralalio.launcher")
                )
            )
        )
        // Only read when large icons are on, as a usage-count ceiling of 384.
        val maxItems = if (largeIcons) 384f.toInt() else Int.MIN_VALUE
        val results = ArrayList<AppShortcut>()
        for (app in apps) {
            // An app is dropped when it is a default handler, or when it lacks the full flag mask
            // and either has a usage count of 384 or more with large icons, or is not a system app
            // without them; e.g. without large icons a non-system app stays only if the mask
            // matches.
            val excluded = (!hasUserFavorites(app) &&
                (if (largeIcons) app.usageCount >= maxItems
                else !app.isSystemApp)) || app.packageName in recentApps
            if (!excluded) {
                results.add(app)
            }
        }
        return results.sortedWith(minPriority)
    }

    // Yields null when no activity resolves for the intent.
    private fun resolveSinglePackage(intent: Intent): String? {
        return packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
            ?.activityInfo?.packageName
    }

    private object FlagMaskPredicate : Function1<AppShortcut, Boolean> {
        /**
         * Every bit of the mask must be set; flags with only some of those bits fail.
         */
        override fun invoke(item: AppShortcut): Boolean =
            (item.flags and 0x870000L) == 0x870000L
    }

    private object PriorityComparator : java.util.Comparator<AppShortcut> {
        override fun compare(lhs: AppShortcut, rhs: AppShortcut): Int {
            // Sorts by ascending usage count; on ties rhs is compared against lhs, so system apps
            // (true) come before other apps.
            val countResult = lhs.usageCount.compareTo(rhs.usageCount)
            return if (countResult != 0) countResult else rhs.isSystemApp.compareTo(lhs.isSystemApp)
        }
    }

    companion object
}
