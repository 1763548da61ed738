package dralalio.launcher.home

import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppLaunchTest {
    @Test
    fun tappingAnAppOnHomeStartsItsLaunchActivity() {
        val activity = HomeAfterFirstStart.open("org.example.mail" to "Mail", "org.example.camera" to "Camera").get()
        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)

        HomeAfterFirstStart.rowWithText(list, "org.example.camera")!!.performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals("org.example.camera", started.component?.packageName)
        assertEquals("org.example.camera.Main", started.component?.className)
    }
}
