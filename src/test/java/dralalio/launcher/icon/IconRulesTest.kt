package dralalio.launcher.icon

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.UserManager
import dralalio.launcher.TestLauncher
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IconRulesTest {
    private val app = TestLauncher.app
    private val icons = IconManager(app, app.getSharedPreferences("icon-rules", Context.MODE_PRIVATE), app.getSystemService(UserManager::class.java))

    /** A drawable of the given size that keeps the bounds it was drawn in. */
    private class Sized(private val w: Int, private val h: Int) : Drawable() {
        var drawnIn: Rect? = null
        override fun draw(canvas: Canvas) { drawnIn = Rect(bounds) }
        override fun getIntrinsicWidth() = w
        override fun getIntrinsicHeight() = h
        override fun setAlpha(alpha: Int) {}
        override fun setColorFilter(colorFilter: ColorFilter?) {}
        @Deprecated("") override fun getOpacity() = PixelFormat.TRANSLUCENT
    }

    @Test
    fun iconsThatAreNotSquareKeepTheirAspectRatioCentredInTheIcon() {
        val loader = icons.createIconAdapter()
        val wide = Sized(96, 48).also { loader.createBitmapInfo(it, null, false) }
        val tall = Sized(48, 96).also { loader.createBitmapInfo(it, null, false) }
        val size = wide.drawnIn!!.width()
        assertEquals(Rect(0, size / 4, size, size * 3 / 4), wide.drawnIn)
        assertEquals(Rect(size / 4, 0, size * 3 / 4, size), tall.drawnIn)
    }

    @Test
    fun aPacksIconListResolvesResourceReferencesAndPlainNames() {
        val res = TestIconPacks.install("org.example.pack", "Test Pack", "<resources/>",
            """<resources><category title="Apps"/><item drawable="@drawable/mail_alt"/><item drawable="camera_alt"/><item drawable="missing"/></resources>""",
            mapOf("mail_alt" to 1, "camera_alt" to 2))
        val results = runBlocking { IconPackData(app, res, "org.example.pack").loadIconList().toList() }
        val items = results.filterIsInstance<IconPackData.IconListResult.IconItemsResult>().flatMap { it.icons }
        assertEquals(listOf("mail_alt", "camera_alt"), items.map { it.description })
        assertEquals(listOf("mail alt", "camera alt"), items.map { it.name })
        val groups = results.filterIsInstance<IconPackData.IconListResult.IconCategoriesResult>().single().categories
        assertEquals(listOf("Apps"), groups.map { it.name })
        assertEquals(2, groups.single().getItems().size)
    }

    @Test
    fun largerIconSizesGetLargerPixelsAndADensityBucketThatCoversThem() {
        val sizes = (-1..6).map { icons.getIconSizePx(it) }
        assertEquals(sizes.sorted(), sizes)
        assertEquals(160, IconManager.getNearestDensity(48))
        assertEquals(213, IconManager.getNearestDensity(49))
        assertEquals(640, IconManager.getNearestDensity(1000))
        sizes.forEach { assertTrue(IconManager.getNearestDensity(it) * 48 / 160 >= it || IconManager.getNearestDensity(it) == 640) }
    }
}
