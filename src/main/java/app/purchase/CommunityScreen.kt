/*
 * Builds the hidden community sub-screen of the preferences tree: one link item per community or
 * support channel, plus share, rate, contact, credits and press-kit items. Some items appear only
 * when a remote-style flag read from saveSystem is not false, or when DebugFlags allows it. Each
 * click listener does its action first and then logs the click through launcher.eventLogger. The
 * credits item logs first and then opens a dialog. createItem both attaches the built screen to
 * the parent builder and returns it.
 */
package app.purchase

import android.content.Intent
import de.Maxr1998.modernpreferences.PreferenceScreen
import dralalio.launcher.R

import dralalio.launcher.core.LauncherHost
import dralalio.launcher.stream.StreamActivity
import dralalio.launcher.util.UrlUtil
import dralalio.launcher.util.UrlOpener

/**
 * Keyed by SCREEN_KEY through KeyScreenBase, so the keyed screen and its child items share one
 * stable identifier.
 */
class CommunityScreen(launcher: LauncherHost) : KeyScreenBase(launcher, SCREEN_KEY) {

    /**
     * A string key, not a resource lookup; it is passed through as-is.
     */
    override val title: String = "pref_screen_community"

    override fun createItem(parent: PreferenceScreen.Builder): PreferenceScreen {
        // The screen starts with setVisible(false), so it stays hidden in the parent list until
        // some other code makes it visible.
        val screen = PreferenceScreen.Builder(parent, key)
            .setTitleRes(R.string.pref_community)
            .setIconResId(R.drawable.ic_people_white_24dp)
            .setVisible(false)
            .apply {
                // Always added. Each click starts StreamActivity from the clicked row's own
                // context, not from the screen's context.
                addItem(PreferenceItem(KEY_STREAM)
                    .setTitleRes(R.string.pref_stream)
                    .setSummaryRes(R.string.pref_stream_summary)
                    .setIconResId(R.drawable.ic_people_white_24dp)
                    .setClickListener { _, holder ->
                        holder.itemView.context.startActivity(Intent(holder.itemView.context, StreamActivity::class.java))
                        // Logged after startActivity, so if startActivity throws, no click event
                        // is recorded.
                        launcher.eventLogger.logPrefClick("pref_stream")
                        false
                    }
                )

                // Items behind a config flag are shown unless the flag is explicitly false
                if (saveSystem.getBoolean("show_discord_community") != false) {
                    // Uses the same flag rule as the comment above: a missing (null) flag still
                    // shows the item.
                    addItem(PreferenceItem(KEY_DISCORD)
                        .setTitleRes(R.string.pref_discord)
                        .setSummaryRes(R.string.pref_discord_summary)
                        .setIconResId(R.drawable.ic_chatbox_white_24dp)
                        .setClickListener { _, holder ->
                            UrlUtil.openUrlResource(
                                context,
                                R.string.discord_invite_url,
                                holder.itemView
                            )
                            // Every click listener here returns false after logging; that return
                            // value goes back to the preference library unchanged.
                            launcher.eventLogger.logPrefClick("pref_discord")
                            false
                        }
                    )
                }

                // Like the other resource-based links, it passes holder.itemView to
                // openUrlResource along with the string resource id.
                addItem(PreferenceItem(KEY_TWITTER)
                    .setTitleRes(R.string.pref_twitter)
                    .setSummaryRes(R.string.pref_twitter_summary)
                    .setIconResId(R.drawable.ic_logo_twitter_white_24dp)
                    .setClickListener { _, holder ->
                        UrlUtil.openUrlResource(
                            context,
                            R.string.twitter_link,
                            holder.itemView
                        )
                        launcher.eventLogger.logPrefClick("pref_twitter")
                        false
                    }
                )

                // Unlike the resource-based links, this item has no view to pass along.
                addItem(PreferenceItem(KEY_MEDIUM)
                    .setTitleRes(R.string.pref_medium)
                    .setSummaryRes(R.string.pref_medium_summary)
                    .setIconResId(R.drawable.ic_logo_medium_white_24dp)
                    .setClickListener { _, _ ->
                        val url = context.getString(R.string.medium_link)
                        // Resolves the string eagerly at click time and hands it to a custom tab
                        // instead of openUrlResource.
                        UrlUtil.openInCustomTab(context, url)
                        launcher.eventLogger.logPrefClick("pref_medium")
                        false
                    }
                )

                addItem(PreferenceItem(KEY_TELEGRAM)
                    .setTitleRes(R.string.pref_telegram)
                    .setSummaryRes(R.string.pref_telegram_summary)
                    .setIconResId(R.drawable.ic_logo_telegram_white_24dp)
                    .setClickListener { _, holder ->
                        UrlUtil.openUrlResource(
                            context,
                            R.string.telegram_link,
                            holder.itemView
                        )
                        launcher.eventLogger.logPrefClick("pref_telegram")
                        false
                    }
                )

                addItem(PreferenceItem(KEY_REDDIT)
                    .setTitleRes(R.string.pref_reddit)
                    .setSummaryRes(R.string.pref_reddit_summary)
                    .setIconResId(R.drawable.ic_logo_reddit_white_24dp)
                    .setClickListener { _, holder ->
                        UrlUtil.openUrlResource(
                            context,
                            R.string.reddit_link,
                            holder.itemView
                        )
                        launcher.eventLogger.logPrefClick("pref_reddit")
                        false
                    }
                )

                // The title is resolved once, when the screen is built, rather than given as a
                // resource id. So a locale change after building does not update it.
                addItem(PreferenceItem(KEY_SHARE_APP)
                    .setTitle(context.getString(R.string.pref_share))
                    .setIconResId(R.drawable.ic_share_white_24dp)
                    .setClickListener { _, _ ->
                        UrlOpener.shareApp(context)
                        launcher.eventLogger.logPrefClick("pref_share")
                        false
                    }
                )

                // Shown when the flag is true or missing, or whenever DebugFlags.isEnabled() is
                // true. The debug switch overrides an explicit false.
                if (saveSystem.getBoolean("show_rate_button") != false ||
                    DebugFlags.isEnabled()
                ) {
                    addItem(PreferenceItem(KEY_RATE)
                        .setTitle(context.getString(R.string.pref_rate))
                        .setIconResId(R.drawable.ic_rating_received_white_24dp)
                        .setClickListener { _, holder ->
                            if (!launcher.rater.isRateAvailable(holder.itemView)) {
                                // Runs only when the rater says rating is unavailable for this
                                // view. The click is still logged either way.
                                ErrorReporter.reportRateFailure(context)
                            }
                            launcher.eventLogger.logPrefClick("pref_rate")
                            false
                        }
                    )
                }

                // Hidden only by an explicit false. A missing flag leaves the mail contact item
                // visible.
                if (saveSystem.getBoolean("show_contact_via_mail_button") != false) {
                    addItem(PreferenceItem(KEY_CONTACT_VIA_MAIL)
                        .setTitle(context.getString(R.string.pref_contact_via_email))
                        .setIconResId(R.drawable.ic_mail_outline_white_24dp)
                        .setClickListener { _, _ ->
                            UrlOpener.openContactMail(context)
                            launcher.eventLogger.logPrefClick("pref_contact_via_mail")
                            false
                        }
                    )
                }

                // Unlike the flag-gated items above, credits depend only on
                // DebugFlags.isCreditsEnabled(), not on saveSystem.
                if (DebugFlags.isCreditsEnabled()) {
                    addItem(PreferenceItem(KEY_CREDITS)
                        .setTitle(context.getString(R.string.title_credits))
                        .setIconResId(R.drawable.ic_logo_tux_white_24dp)
                        .setClickListener { _, _ ->
                            launcher.eventLogger.logPrefClick("pref_credits")
                            // Builds the message text inside the show block, so the saved lists
                            // are read fresh on every click.
                            launcher.activity.show {
                                checkboxTextRes = R.string.title_credits
                                // Shadows the outer context with launcher.context for the string
                                // lookups in this dialog.
                                val context = launcher.context
                                val text = buildString {
                                    append(context.getString(R.string.translator)).append(": Jane Doe\n")
                                    append(context.getString(R.string.developer)).append(": John Roe\n")

                                    // The translators line is added only when the list exists and
                                    // is not empty. For example, ["A", "B"] adds the label
                                    // followed by ": A, B" and a newline.
                                    saveSystem.getStringList("community_translators")
                                        ?.takeIf { it.isNotEmpty() }
                                        ?.also { translators -> append(context.getString(R.string.communtiy_translators))
                                            .append(": ").append(translators.joinToString(", ")).append('\n')
                                        }
                                    // Same rule as translators: a null or empty moderators list
                                    // adds no line at all.
                                    saveSystem.getStringList("community_moderators")
                                        ?.takeIf { it.isNotEmpty() }
                                        ?.also { moderators -> append(context.getString(R.string.community_moderators))
                                            .append(": ").append(moderators.joinToString(", ")).append('\n')
                                        }

                                    // Always the last line of the message. It is written after any
                                    // optional community lines.
                                    append(context.getString(R.string.title_open_source_licenses)).append('\n')
                                }
                                setMessage(text)
                            }
                            false
                        }
                    )
                }

                // Always added, and it is the last child. It opens a fixed address in a custom
                // tab, not a string resource.
                addItem(PreferenceItem(KEY_PRESS_KIT)
                    .setTitle(context.getString(R.string.title_press_kit))
                    .setIconResId(R.drawable.ic_work_white_24dp)
                    .setClickListener { _, _ ->
                        UrlUtil.openInCustomTab(
                            context,
                            "https://help.example/article/83-press-kit"
                        )
                        launcher.eventLogger.logPrefClick("pref_press_kit")
                        false
                    }
                )
            }
            .build()

        // The screen is attached to the parent here and then returned, so callers must not add it
        // to the parent again.
        parent.addItem(screen)
        return screen
    }

    /**
     * Each child key matches one item in createItem. KEY_DISCORD, KEY_RATE, KEY_CONTACT_VIA_MAIL
     * and KEY_CREDITS may be absent from a built screen, depending on their flags.
     */
    companion object {
        const val SCREEN_KEY = "KEY_SCREEN_COMMUNITY"

        const val KEY_STREAM = "KEY_STREAM"
        const val KEY_DISCORD = "KEY_DISCORD"
        const val KEY_TWITTER = "KEY_TWITTER"
        const val KEY_MEDIUM = "KEY_MEDIUM"
        const val KEY_TELEGRAM = "KEY_TELEGRAM"
        const val KEY_REDDIT = "KEY_REDDIT"
        const val KEY_RATE = "KEY_RATE"
        const val KEY_CONTACT_VIA_MAIL = "KEY_CONTACT_VIA_MAIL"
        const val KEY_SHARE_APP = "KEY_SHARE_APP"
        const val KEY_CREDITS = "KEY_CREDITS"
        const val KEY_PRESS_KIT = "KEY_PRESS_KIT"
    }
}
