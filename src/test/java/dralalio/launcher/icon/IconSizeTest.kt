package dralalio.launcher.icon

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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

@RunWith(RobolectricTestRunner::class)
class IconSizeTest {
    @Test
    fun theLookPagesIconSizeSliderResizesTheHomeIconsAndItsIconPackRowOpensThePicker() {
        TestIconPacks.install("org.example.pack", "Test Pack", "<resources/>", null, emptyMap())
        TestLauncher.installApps("org.example.mail" to "org.example.mail")
        val home = HomeUi.openHome()
        val host = home.appComponent()
        val list = home.findViewById<RecyclerView>(R.id.page_recycler)
        val iconWidth = { HomeAfterFirstStart.rowWithText(list, "org.example.mail")?.findViewById<View>(R.id.iv_icon)?.layoutParams?.width }
        assertTrue("${iconWidth()}", TestLauncher.waitFor { iconWidth() == host.iconManager.getIconSizePx(3) })

        // the user drags the look page's icon size slider to its right end
        val settings = SettingsViews.openSettings(home)
        SettingsViews.clickRow(settings, settings.getString(R.string.pref_title_look))
        val row = SettingsViews.all(SettingsViews.list(settings)).first { (it as? TextView)?.text == settings.getString(R.string.label_icon_size) }
        var seekRow = row.parent as View
        while (SettingsViews.all(seekRow).none { it is SeekBar }) seekRow = seekRow.parent as View
        val seekBar = SettingsViews.all(seekRow).first { it is SeekBar }
        val down = SystemClock.uptimeMillis()
        val y = seekBar.height / 2f
        listOf(MotionEvent.ACTION_DOWN to 1f, MotionEvent.ACTION_MOVE to seekBar.width / 2f, MotionEvent.ACTION_MOVE to seekBar.width - 1f, MotionEvent.ACTION_UP to seekBar.width - 1f)
            .forEachIndexed { i, (action, x) -> MotionEvent.obtain(down, down + 50L * i, action, x, y, 0).also { seekBar.dispatchTouchEvent(it) }.recycle() }

        assertEquals(6, host.preferences.getInt("dralalio.launcher.key.ICON_SIZE_TYPE", 0))
        assertTrue("${iconWidth()}", TestLauncher.waitFor { iconWidth() == host.iconManager.getIconSizePx(6) })

        // the page's icon pack row opens the pack picker (it opened the no-packs dialog)
        SettingsViews.clickRow(settings, settings.getString(R.string.label_icon_packs))
        TestLauncher.waitFor(1) { false }
        val shown = TestIconPacks.texts(settings) + TestIconPacks.texts(home)
        assertTrue(shown.toString(), shown.containsAll(listOf(settings.getString(R.string.system_default), "Test Pack")))
    }
}
