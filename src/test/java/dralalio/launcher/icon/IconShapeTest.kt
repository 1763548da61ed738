package dralalio.launcher.icon

import android.graphics.Color
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.purchase.BitmapIcon
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.home.HomeAfterFirstStart
import dralalio.launcher.settings.SettingsViews
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IconShapeTest {
    @Test
    fun theLookPagesIconShapeIsStoredAndGivesHomesIconsItsOutline() {
        TestLauncher.installApps("org.example.mail" to "org.example.mail")
        val home = HomeUi.openHome()
        val host = home.appComponent()
        val list = home.findViewById<RecyclerView>(R.id.page_recycler)
        val icon = { HomeAfterFirstStart.rowWithText(list, "org.example.mail")?.findViewById<ImageView>(R.id.iv_icon)?.drawable as? BitmapIcon }
        assertTrue(TestLauncher.waitFor { icon() != null })
        val settings = SettingsViews.openSettings(home)
        SettingsViews.clickRow(settings, settings.getString(R.string.pref_title_look))
        // the user picks a shape; home's Mail icon is drawn anew (an icon drawn before the pick may still arrive first):
        // the alpha near its top left corner (16 % in)
        val corner = { icon()!!.bitmap.let { Color.alpha(it.getPixel(it.width * 16 / 100, it.height * 16 / 100)) } }
        val pick = { shape: Int, drawn: (Int) -> Boolean ->
            SettingsViews.clickRow(settings, settings.getString(R.string.pref_title_icon_shape))
            TestLauncher.waitFor(1) { false }
            TestIconPacks.tap(settings, settings.getString(shape))
            val shown = TestLauncher.waitFor { icon() != null && drawn(corner()) }
            assertTrue("${icon()?.let { corner() }}", shown)
        }

        pick(R.string.icon_shape_circle) { it < 10 } // clear but for the shadow
        assertEquals(2, host.preferences.getInt("dralalio.launcher.key.ICON_SHAPE", 0))
        assertEquals("M50 0A50 50,0,1,1,50 100A50 50,0,1,1,50 0", host.preferences.getString("dralalio.launcher.key.ADAPTIVE_ICON_SHAPE_PATH", null))
        pick(R.string.icon_shape_rounded_square) { it == 255 }
        assertEquals(4, host.preferences.getInt("dralalio.launcher.key.ICON_SHAPE", 0))
    }
}
