package dralalio.launcher.ui

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    @Test
    fun homeIntentOpensTheHomeScreenWithItsListAndSearchField() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()

        assertNotNull(activity.findViewById<RecyclerView>(R.id.page_recycler).adapter)
        assertNotNull(activity.findViewById<android.view.View>(R.id.search_field))
        assertSame(activity, activity.appComponent().activity)
    }
}
