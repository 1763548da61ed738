/*
 * Shows the user's contextual profiles in a dialog list whose rows either answer the Locale
 * plug-in host, delete a profile, or start adding a new one. DialogParams carries the enable flag
 * and the row items, and builds the dialog through startImageLoad. The dialog inflates its layout
 * and hands the items to ProfilesAdapter, which picks a row holder by layout id. Row clicks call
 * back into the dialog. Picking a row dismisses the dialog, loads the profile's feed components on
 * the IO dispatcher and posts them as a LocalePluginResult. Adding a row dismisses the dialog,
 * creates the profile on IO and posts a ProfileAddAction.
 */
package app.purchase

import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.DialogContentHolder
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.SelectionViewHolder
import dralalio.launcher.ui.MaxLayout
import dralalio.launcher.util.ActivityOptionsHelper
import dralalio.launcher.util.SwitchCaseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContextualProfilesDialog(
    host: DialogHost,
    params: DialogParams
) : DialogContentHolder<ContextualProfilesDialog.DialogParams>(host, params) {

    override val layoutResId: Int = R.layout.locale_profile_dialog
    /**
     * Built from params.profiles before the layout is inflated; the RecyclerView is only given
     * this adapter in init.
     */
    private val adapter = ProfilesAdapter(this, params.profiles)
    private val rootView: ViewGroup = inflateContent()
    // Falls back to the root when the layout has no separate content container
    private val contentView: ViewGroup = rootView.findViewById<ViewGroup>(R.id.content)
        ?: rootView
    private val recyclerView = rootView.findViewById<RecyclerView>(R.id.list)

    /**
     * The content container, or the root on fallback, must be a MaxLayout, or this cast throws
     * ClassCastException.
     */
    init {
        (contentView as MaxLayout).maxHeight = launcher.layoutSpecs.maxDialogHeight
        recyclerView.adapter = adapter
    }

    override fun hide() {
        super.hide()

        // The view stays attached during the 250 ms fade and is only detached from container in
        // the end action.
        rootView.animate()
            .alpha(0f)
            .setDuration(250)
            .setInterpolator(ActivityOptionsHelper.Interpolators.standard())
            .withEndAction {
                container.removeView(rootView)
            }
    }

    override fun contentHidden() {}

    /** Fades the list in, as [hide] fades it out. */
    override fun onBind() {
        rootView.alpha = 0f
        rootView.animate().alpha(1f).setDuration(250).setInterpolator(ActivityOptionsHelper.Interpolators.standard())
    }

    /** A profile picked or added dismisses the list at once. */
    override fun onDismissed() {
        // Detaches at once, with no fade, unlike hide.
        container.removeView(rootView)
        contentHidden()
    }

    /** Back leaves the list without a pick: the plug-in host gets no result (RESULT_CANCELED). */
    override fun onBackPressed() {
        hide()
        // Runs after hide has started the fade-out, so the upgrade request overlaps the animation.
        launcher.localePlugin.requestUpgrade()
    }

    fun toggleProfile(profile: ProfileItem) {
        // The dialog is dismissed before the result is posted; answer passes on the enable flag
        // held by model.
        dismiss()
        answer(launcher, profile, model.enable)
    }

    companion object {
        /** Hands the plug-in host the Locale result of [profile] (a pick in the list, or ProfileEditScreen's back). */
        fun answer(launcher: LauncherHost, profile: ProfileItem, enable: Boolean) =
        launcher.launch {
            // The feed lookup runs off the main thread; the list is copied into an ArrayList
            // because Bundle.putStringArrayList takes an ArrayList<String>.
            val components = withContext(Dispatchers.IO) {
                launcher.feeds.forTitle(profile.profile.id).components
                    .toArrayList()
            }

            val profileFeedResolverBundle = Bundle().apply {
                putString("uuid", profile.profile.uuid)
                putBoolean("enable", enable)
                putStringArrayList("components", components)
            }

            // Posted after withContext returns, back on the launcher's own coroutine context.
            launcher.dialogs.pluginResults.post(
                LocalePluginResult(profile.title, profileFeedResolverBundle)
            )
        }
    }

    fun deleteProfile(profile: ProfileItem) {
        // The row leaves the adapter's list at once, while the repository delete runs on IO
        // without being awaited.
        adapter.items.remove(profile)
        launcher.launch(Dispatchers.IO) {
            launcher.profileRepository.deleteProfile(profile.profile)
        }
    }

    fun addProfile() {
        dismiss()

        launcher.launch {
            // Creating the profile and looking up its feed both run on IO and come back as a Pair,
            // which is destructured here.
            val (profile, items) = withContext(Dispatchers.IO) {
                val profile = launcher.profileRepository.newProfile()
                val items = launcher.feeds.forTitle(profile.id)

                profile to items
            }

            val action = ProfileAddAction(launcher, profile, items)

            launcher.dialogs.postAction(action)
        }
    }

    open class ProfileItem(
        val title: String,
        val profile: ContextualProfileEntry
    ) : ItemAdapter.Item<ProfileItem> {
        override fun areItemsSame(other: ProfileItem): Boolean {
            // Rows are the same item only when both id and uuid match; contents also compare title
            // and full entry equality.
            return profile.id == other.profile.id && profile.uuid == other.profile.uuid
        }

        override fun areContentsSame(other: ProfileItem): Boolean {
            return title == other.title && profile == other.profile
        }

        override fun compareTo(other: ProfileItem): Int {
            // The entry's natural order is negated, so the list runs in reverse: if entry a
            // compares below b, row a is placed after row b.
            return -profile.compareTo(other.profile)
        }

        override val layoutId: Int = R.layout.row_profile
    }

    /**
     * A single shared row that differs from profile rows only by layoutId, which createHolder maps
     * to AddViewHolder.
     */
    object AddItem : ProfileItem("add", ContextualProfileEntry(-1, "", 0, -1, -1)) {
        override val layoutId: Int = R.layout.row_profile_add
    }

    class DialogParams(
        private val launcher: LauncherHost,
        val enable: Boolean,
        val profiles: List<ProfileItem>
    ) : SelectionViewHolder() {

        /**
         * isDismissible returns this flag; it starts false and nothing shown here sets it.
         */
        private var enabled = false

        init {
            // The params object registers itself with the launcher's listeners as soon as it is
            // built.
            launcher.listeners.add(this)
        }

        override fun isDismissible(): Boolean = enabled

        override fun onRecycled() {
            launcher.dialogs.focusAndShowKeyboard()
        }

        override fun startImageLoad(host: DialogHost): ContextualProfilesDialog {
            return ContextualProfilesDialog(host, this)
        }
    }

    class ProfilesAdapter(
        private val dialog: ContextualProfilesDialog,
        list: List<ProfileItem>
    ) : ItemAdapter<ProfileItem, ItemAdapter.RowState<ProfileItem>>(ProfileItem::class.java, list) {
        override fun createHolder(itemView: View, viewType: Int): RowState<ProfileItem> {
            // Only the two row layout ids are accepted as view types; any other value throws
            // SwitchCaseException.
            return when (viewType) {
                R.layout.row_profile_add -> AddViewHolder(dialog, itemView)
                R.layout.row_profile -> ProfileViewHolder(dialog, itemView)
                else -> throw SwitchCaseException("Invalid layout for profiles dialog")
            }
        }
    }

    class ProfileViewHolder(
        private val dialog: ContextualProfilesDialog,
        itemView: View
    ) : ItemAdapter.RowState<ProfileItem>(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.title)
        private val subtitleView: TextView = itemView.findViewById(R.id.subtitle)
        private val deleteButton: ImageView = itemView.findViewById(R.id.delete_btn)

        override fun bind(item: ProfileItem) {
            // Click listeners are set again on every bind, because holders are reused for other
            // items.
            itemView.setOnClickListener {
                dialog.toggleProfile(item)
            }

            titleView.text = item.title

            val lastModified = item.profile.lastModified

            // lastModified is taken as epoch milliseconds and shown as an absolute numeric date
            // with year plus time of day, not as a relative span.
            val timeSinceLastModified = DateUtils.formatDateTime(
                itemView.context,
                lastModified,
                DateUtils.FORMAT_SHOW_TIME
                        or DateUtils.FORMAT_SHOW_DATE
                        or DateUtils.FORMAT_SHOW_YEAR
                        or DateUtils.FORMAT_NUMERIC_DATE
            )

            val subtitle = itemView.resources
                .getString(R.string.tasks_last_modified, timeSinceLastModified)

            subtitleView.text = subtitle

            deleteButton.setOnClickListener {
                dialog.deleteProfile(item)
            }
        }
    }

    class AddViewHolder(
        private val dialog: ContextualProfilesDialog,
        itemView: View
    ) : ItemAdapter.RowState<ProfileItem>(itemView) {
        override fun bind(item: ProfileItem) {
            // The bound item is ignored; every click on this row starts adding a new profile.
            itemView.setOnClickListener {
                dialog.addProfile()
            }
        }
    }
}
