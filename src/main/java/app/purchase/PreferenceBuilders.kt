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
