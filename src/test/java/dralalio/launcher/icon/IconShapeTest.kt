package dralalio.launcher.icon

import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IconShapeTest {
    @Test
    fun choosingAShapeStoresItAndRendersTheIconsAgain() {
        val activity = TestIconPacks.openHome("org.example.mail" to "Mail")
        val host = activity.appComponent()
        val renderedAt = { TestIconPacks.db(host) { it.databaseAccess().getAllRecords().single().lastOpened } }
        val before = renderedAt()
        Thread.sleep(5)

        host.iconManager.showIconShapeDialog(host)
        TestLauncher.waitFor(1) { false }
        TestIconPacks.tap(activity, activity.getString(R.string.icon_shape_circle))

        assertEquals(2, host.preferences.getInt("dralalio.launcher.key.ICON_SHAPE", 0))
        assertEquals("M50 0A50 50,0,1,1,50 100A50 50,0,1,1,50 0", IconManager.shapePath.get())
        assertEquals(IconManager.shapePath.get(), host.preferences.getString("dralalio.launcher.key.ADAPTIVE_ICON_SHAPE_PATH", null))
        assertEquals(R.string.icon_shape_circle, host.iconManager.currentShapeResId)
        assertTrue(TestLauncher.waitFor { renderedAt() > before })
    }
}
