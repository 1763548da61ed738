package dralalio.launcher.stream

import android.widget.FrameLayout
import app.purchase.CommunityScreen
import de.Maxr1998.modernpreferences.PreferenceScreen
import de.Maxr1998.modernpreferences.PreferencesAdapter
import dralalio.launcher.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeedEntryTest {
    @Test
    fun theCommunitySettingsOpenTheFeed() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val root = settings.viewModel.keyScreen.createItem(PreferenceScreen.Builder(settings))
        val community = root[CommunityScreen.SCREEN_KEY] as PreferenceScreen
        val item = community[CommunityScreen.KEY_STREAM]!!
        val adapter = PreferencesAdapter(community)
        val holder = adapter.onCreateViewHolder(FrameLayout(settings), adapter.getItemViewType(community.indexOf(item.key)))

        item.clickListener!!.onClick(item, holder)

        assertEquals(StreamActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }
}
