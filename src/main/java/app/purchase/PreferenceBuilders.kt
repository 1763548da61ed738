package app.purchase

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import de.Maxr1998.modernpreferences.AbstractPreference
import de.Maxr1998.modernpreferences.Preference
import de.Maxr1998.modernpreferences.PreferenceScreen
import de.Maxr1998.modernpreferences.PreferencesAdapter

/*
 * The chained setter style the settings screens build their modernpreferences items with
 * (`PreferenceItem(key).setTitleRes(..).setIconResId(..)`, `builder.addItem(item)`): each sets the library
 * property of the same name and returns the item.
 */

fun <T : AbstractPreference> T.setTitleRes(@StringRes res: Int): T = apply { titleRes = res }

fun <T : AbstractPreference> T.setSummaryRes(@StringRes res: Int): T = apply { summaryRes = res }

fun <T : AbstractPreference> T.setSummary(text: CharSequence): T = apply { summary = text }

fun <T : AbstractPreference> T.setIconRes(@DrawableRes res: Int): T = apply { iconRes = res }

fun <T : AbstractPreference> T.setIconResId(@DrawableRes res: Int): T = apply { iconRes = res }

fun <T : AbstractPreference> T.setVisible(visible: Boolean): T = apply { this.visible = visible }

fun <T : Preference> T.setClickListener(listener: (Preference, PreferencesAdapter.ViewHolder) -> Boolean): T =
    apply { clickListener = Preference.OnClickListener(listener) }

/** Adds [item] to the screen being built. */
fun PreferenceScreen.Builder.addItem(item: Preference): PreferenceScreen.Builder =
    apply { addPreferenceItem(item) }

/* The same setters under the other spellings the screens use. */

fun <T : AbstractPreference> T.title(@StringRes res: Int): T = setTitleRes(res)

fun <T : AbstractPreference> T.setTitle(@StringRes res: Int): T = setTitleRes(res)

fun <T : AbstractPreference> T.setTitle(text: CharSequence): T = apply { title = text }

fun <T : AbstractPreference> T.summary(text: CharSequence): T = setSummary(text)

fun <T : AbstractPreference> T.summaryRes(@StringRes res: Int): T = setSummaryRes(res)

fun <T : AbstractPreference> T.setSummary(@StringRes res: Int): T = setSummaryRes(res)

fun <T : AbstractPreference> T.icon(@DrawableRes res: Int): T = setIconRes(res)

fun <T : AbstractPreference> T.setIcon(@DrawableRes res: Int): T = setIconRes(res)

fun <T : Preference> T.onClick(listener: (Preference, PreferencesAdapter.ViewHolder) -> Boolean): T =
    setClickListener(listener)

fun <T : Preference> T.setOnClickListener(listener: (Preference, PreferencesAdapter.ViewHolder) -> Boolean): T =
    setClickListener(listener)

fun <T : Preference> T.setClickListener(listener: Preference.OnClickListener): T =
    apply { clickListener = listener }

/** Whether the rows of this screen keep an empty icon space when they have no icon. */
fun PreferenceScreen.Builder.setIconVisible(visible: Boolean): PreferenceScreen.Builder =
    apply { collapseIcon = !visible }

/**
 * On a screen builder the flag the settings screens pass is not the library's row visibility: that would hide the
 * entry the page opens from (every section of the root page passes false). Guessed reading: whether rows without an
 * icon keep the icon space, as [setIconVisible].
 */
fun PreferenceScreen.Builder.setVisible(visible: Boolean): PreferenceScreen.Builder = setIconVisible(visible)

/** Adds [item] to the screen being built. */
fun PreferenceScreen.Builder.add(item: Preference): PreferenceScreen.Builder = addItem(item)

/** The row view of a preference holder. */
val PreferencesAdapter.ViewHolder.view: android.view.View
    get() = itemView

/**
 * How a screen shows inside its parent page: as a collapsible section and whether it starts expanded. The library's
 * screens have no such state, so it is kept here by screen key for the page that lays the sections out.
 */
object PreferenceSections {
    private val collapsible = HashMap<String, Boolean>()
    private val expanded = HashMap<String, Boolean>()

    fun isCollapsible(key: String): Boolean = collapsible[key] ?: false

    fun isExpanded(key: String): Boolean = expanded[key] ?: !isCollapsible(key)

    internal fun setCollapsible(key: String, value: Boolean) {
        collapsible[key] = value
    }

    internal fun setExpanded(key: String, value: Boolean) {
        expanded[key] = value
    }
}

fun PreferenceScreen.Builder.collapsible(value: Boolean): PreferenceScreen.Builder =
    apply { PreferenceSections.setCollapsible(key, value) }

fun PreferenceScreen.Builder.setCollapsible(value: Boolean): PreferenceScreen.Builder = collapsible(value)

fun PreferenceScreen.Builder.expanded(value: Boolean): PreferenceScreen.Builder =
    apply { PreferenceSections.setExpanded(key, value) }

/** An expandable screen is a collapsible section. */
fun PreferenceScreen.Builder.setExpandable(value: Boolean): PreferenceScreen.Builder = collapsible(value)

/** The note [format] filled with the name of [action], followed by [text] (a summary that names what it needs). */
fun android.content.Context.formatWithAction(@StringRes format: Int, @StringRes action: Int, text: CharSequence): CharSequence =
    getString(format, getString(action)) + "\n" + text

/** Shows a confirm dialog built by [builder] over this activity. */
fun dralalio.launcher.ui.BaseActivity?.show(builder: dralalio.launcher.dialog.ConfirmDialog.Builder.() -> Unit) =
    dralalio.launcher.dialog.DialogManager.show(this, builder)

/** The row view of a preference holder, under the name the look settings use. */
val PreferencesAdapter.ViewHolder.containerView: android.view.View
    get() = itemView
