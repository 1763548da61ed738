package dralalio.launcher.stream

import dralalio.launcher.TestLauncher
import dralalio.launcher.TestLauncher.waitFor
import example.demohome.FeedServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedVotesTest {
    @Test
    fun votePostsShowTheirCountsAndTakeAVoteByATap() {
        FeedServer().use { server ->
            server.addPost(FeedScreen.post(7, "Next feature?", 1_800_000_000_000, "vote",
                """[{"id":1,"data":"Widgets"},{"id":2,"data":"Themes"}]"""))
            server.vote(7, 2)
            server.vote(7, 2)
            server.vote(7, 1)
            FeedScreen.host.updateChecker.setFirstStartTime(1_700_000_000_000)

            val activity = FeedScreen.open(server)

            assertTrue(waitFor { FeedScreen.rows(activity).firstOrNull()?.contains(": ") == true })
            assertEquals(listOf("Next feature? [Widgets: 1, Themes: 2]", "Installed Demo Home!"), FeedScreen.rows(activity))
            assertTrue("get_votes:7" in server.received)

            // tapping an option votes for it, and the answer brings the new counts
            TestLauncher.shownText(activity.window.decorView, "Widgets: 1")!!.performClick()
            assertTrue(waitFor { FeedScreen.rows(activity).first() == "Next feature? [Widgets: 2, Themes: 2]" })
            assertTrue("vote:7" in server.received)
        }
    }
}
