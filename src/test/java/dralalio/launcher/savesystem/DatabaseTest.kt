package dralalio.launcher.savesystem

import android.content.Context
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import app.purchase.AppInfo
import app.purchase.ContextualProfileEntry
import app.purchase.FeedEntry
import app.purchase.HistoryEntry
import app.purchase.ItemInfoId
import app.purchase.PurchaseItem
import dralalio.launcher.shortcut.ShortcutInfo2
import dralalio.launcher.stream.PostEntity
import dralalio.launcher.stream.VoteOptionEntity
import dralalio.launcher.widget.Widget
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val io = Executors.newSingleThreadExecutor()
    private val database by lazy { DatabaseOpener.open(context) }

    /** Room refuses the main thread, so the calls run where the program runs them: off it. */
    private fun <T> onIo(block: () -> T): T = io.submit(block).get()

    @After
    fun close() {
        database.close()
        io.shutdown()
    }

    private fun app(id: Int, pkg: String, label: String) =
        AppInfo(id, pkg, "$pkg.Main", 0L, 0, 0, 1L, 2L, 3L, 4L, 0, 5, 0, 0L).apply { subtitle = label; title = label.lowercase(); icon = byteArrayOf(1) }

    @Test
    fun freshDatabaseOpensAtSchema47() {
        assertEquals(47, onIo { database.openHelper.writableDatabase.version })
    }

    @Test
    fun olderDatabaseIsUpgradedTo47AndValidated() {
        val config = SupportSQLiteOpenHelper.Configuration.builder(context).name("launcher.db")
            .callback(object : SupportSQLiteOpenHelper.Callback(38) {
                override fun onCreate(db: SupportSQLiteDatabase) {
                    db.execSQL("CREATE TABLE AppEntity (id INTEGER PRIMARY KEY NOT NULL, package_name TEXT NOT NULL, class_name TEXT NOT NULL, flags INTEGER NOT NULL, " +
                        "icon_color_vibrant INTEGER NOT NULL, version_code INTEGER NOT NULL, install_date INTEGER NOT NULL, added_to_db_date INTEGER NOT NULL, " +
                        "last_updated_date INTEGER NOT NULL, usage_rank INTEGER NOT NULL, app_type INTEGER NOT NULL, modified_icon BLOB NOT NULL, label TEXT NOT NULL, corrected_label TEXT NOT NULL)")
                    db.execSQL("CREATE UNIQUE INDEX index_AppEntity_package_name_class_name ON AppEntity (package_name, class_name)")
                    for (table in listOf("ShortcutEntity", "WidgetEntity")) db.execSQL("CREATE TABLE $table (id INTEGER PRIMARY KEY NOT NULL)")
                    db.execSQL("CREATE TABLE NSCEntity (id INTEGER PRIMARY KEY NOT NULL, shortcut_id TEXT)")
                    db.execSQL("CREATE INDEX index_NShortcutEntity_shortcut_id ON NSCEntity (shortcut_id)")
                    db.execSQL("CREATE TABLE FeedEntity (feed_type INTEGER NOT NULL, feed_index INTEGER NOT NULL, id INTEGER NOT NULL, type INTEGER NOT NULL)")
                    db.execSQL("CREATE TABLE OcEntity (date INTEGER PRIMARY KEY NOT NULL, id INTEGER NOT NULL)")
                    db.execSQL("INSERT INTO AppEntity VALUES (5, 'org.app', 'org.app.Main', 0, 7, 3, 10, 11, 12, 9, 1, x'00', 'Mail', 'mail')")
                }

                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            }).build()
        FrameworkSQLiteOpenHelperFactory().create(config).apply { writableDatabase; close() }

        val apps = onIo { database.databaseAccess().getAllRecords() }

        assertEquals(47, onIo { database.openHelper.writableDatabase.version })
        assertEquals(listOf("Mail"), apps.map { it.subtitle })
        assertEquals(5, apps[0].category)
    }

    @Test
    fun appsAreStoredFoundAndDeleted() {
        val dao = database.databaseAccess()
        onIo { dao.replaceEntries(listOf(app(1, "org.a", "Alpha"))); dao.insertAll(app(2, "org.b", "Beta")) }

        assertEquals(listOf("Alpha", "Beta"), onIo { dao.getAllRecords().map { it.subtitle } })
        assertEquals(2, onIo { dao.findIdByKey("org.b", 0L) })
        assertEquals(5, onIo { dao.getById(1)!!.score })
        onIo { dao.deleteEntry(dao.getById(1)!!) }
        assertEquals(listOf(2), onIo { dao.getAllRecords().map { it.category } })
        assertEquals("org.b.Main", onIo { dao.getAllItems().single().label })
    }

    @Test
    fun feedsAndProfilesAreStoredAndReadBack() {
        val dao = database.feedDao()
        onIo {
            dao.insertFeeds(listOf(FeedEntry(1, 0, ItemInfoId(4, 0), 0), FeedEntry(1, 0, ItemInfoId(9, 2), 1)))
            dao.insertProfile(ContextualProfileEntry(0, "uuid-1", 1, 10L, 20L))
        }

        assertEquals(listOf(ItemInfoId(4, 0), ItemInfoId(9, 2)), onIo { dao.getFeedItems(1, 0) })
        assertEquals(listOf(0, 1), onIo { dao.getFeedByType(0).map { it.itemIndex } })
        assertEquals(listOf("uuid-1"), onIo { dao.getActiveProfiles().map { it.uuid } })
        onIo { dao.deleteProfile("uuid-1") }
        assertNull(onIo { dao.getProfile("uuid-1") })
    }

    @Test
    fun launchHistoryIsStoredAndCounted() {
        val dao = database.historyDao()
        onIo {
            dao.insert(HistoryEntry(100L, ItemInfoId(3, 0), 0))
            dao.insertAll(listOf(ItemInfoId(3, 0), ItemInfoId(7, 2)))
        }

        assertEquals(3, onIo { dao.countBetween(0L, Long.MAX_VALUE) })
        assertEquals(100L, onIo { dao.getOldestDate() })
        assertEquals(ItemInfoId(3, 0), onIo { dao.getTopItems(0L, Long.MAX_VALUE).first().entry!!.itemInfoId })
        assertEquals(2, onIo { dao.getTopItems(0L, Long.MAX_VALUE).first().count })
    }

    @Test
    fun shortcutsKeepEachColumnThroughWriteAndRead() {
        val dao = database.shortcutDao()
        val shortcut = ShortcutInfo2(0, "org.a", null, 0L, "compose", "intent:#Intent;end", "android.shortcut.conversation",
            "Compose", "Write", "compose", 4, null, 0, 50L, 0, 1, 1, 0, null, null, 3)
        onIo { dao.insert(shortcut) }

        val stored = onIo { dao.getAll().single() }
        assertEquals("android.shortcut.conversation", stored.iconResource)
        assertEquals("Write", stored.intentData)
        assertEquals("compose", stored.categories)
        assertEquals("Compose", stored.intentUri)
        assertEquals(3, stored.position)
    }

    @Test
    fun widgetsArePlacedResizedAndRemoved() {
        val dao = database.widgetDao()
        onIo { dao.insert(Widget(0, "org.w", "org.w.Provider", 0L, 77L, 12, "Clock", "clock", 4, 2, 0, 0)) }
        val id = onIo { dao.findIdByTimeStamp(77L)!! }
        onIo { dao.updateSize(id, 3, 1) }

        assertEquals(listOf(3 to 1), onIo { dao.getAll().map { it.width to it.height } })
        onIo { dao.deleteById(id) }
        assertEquals(0, onIo { dao.getAll().size })
    }

    @Test
    fun purchasesAreStoredAndUpdated() {
        val dao = database.billingStore()
        onIo {
            dao.insertAll(listOf(PurchaseItem("token", "pro", 5L, "order", null, 0)))
            dao.updateJwtByToken("token", "jwt")
        }

        assertEquals(listOf("jwt"), onIo { dao.getAll().map { it.jwt } })
    }

    @Test
    fun postsAndTheirVotesAreStoredAndReadBack() {
        val dao = database.postDao()
        onIo {
            dao.insert(PostEntity(8, "Poll", "vote", 30L, null, "Which?", 1))
            dao.insertVoteOptions(listOf(VoteOptionEntity(1, 8, "{\"a\":1}"), VoteOptionEntity(2, 8, "{\"b\":2}")))
        }

        assertEquals(listOf("Poll"), onIo { dao.getPosts(listOf(8, 9)).map { it.title } })
        assertEquals(listOf("{\"a\":1}", "{\"b\":2}"), onIo { dao.getVotes(8).map { it.data } })
    }

    @Test
    fun customIconsAreStoredServedAndMarkedUploaded() {
        val dao = database.customIconDao()
        onIo { dao.submitIcon(ItemInfoId(4, 0), "com.pack", "ic_mail", byteArrayOf(9, 8), 7, "dralalio.launcher") }

        val blob = onIo { dao.createIconRequest(4, 0, "dralalio.launcher") }
        assertArrayEquals(byteArrayOf(9, 8), blob.bytes)
        assertEquals(7, blob.size)
        assertEquals(listOf("ic_mail"), onIo { dao.getIconPacks().map { it.iconResourceName } })
        onIo { dao.showMessage(4, "dralalio.launcher") }
        assertEquals(0, onIo { dao.getIconPacks().size })
    }
}
