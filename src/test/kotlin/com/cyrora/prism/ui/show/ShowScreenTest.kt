/*
 * Runs the show screen against a show added through the podcasts repository from a five-episode
 * feed. Each action is checked against the database rows it writes. The screen is shown alone in
 * its route, and the small helpers bind host.waitFor and host.until to this test's compose rule.
 * Follow and unfollow are found by their click action labels, not by visible text.
 */
package com.cyrora.prism.ui.show

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.navigation.compose.composable
import com.cyrora.prism.PrismApplication
import com.cyrora.prism.data.di.DataProvides
import com.cyrora.prism.navigation.ShowRoute
import com.cyrora.prism.ui.ScreenHost
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = PrismApplication::class, qualifiers = "w400dp-h2400dp")
class ShowScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val host = ScreenHost()
    private val db = DataProvides.database(host.app)

    @After fun close() {
        db.close()
        host.close()
    }

    private fun waitFor(text: String) = host.waitFor(compose, text)

    private fun until(check: suspend () -> Boolean) = host.until(compose, check)

    /**
     * Matches a node whose OnClick action carries this label. Nodes without a click action give
     * null and never match.
     */
    private fun clickLabel(label: String) =
        SemanticsMatcher("click label $label") { it.config.getOrNull(SemanticsActions.OnClick)?.label == label }

    @Test fun followsFiltersSelectsQueuesAndMarksAllPlayed() {
        // ensureShow returns the show's id, which both the route and the database checks use.
        val id = runBlocking { host.graph.podcasts().ensureShow(host.standIn.feed("deep-field")) }
        host.show(ShowRoute(id)) { nav -> composable<ShowRoute> { ShowScreen(nav) } }
        waitFor("5 episodes")

        // Follow asks about auto-download; unfollow doesn't.
        compose.onNode(clickLabel("Follow")).performClick()
        // Done closes the auto-download question that following raises. The follow flag is then
        // read from the shows table.
        compose.onNodeWithText("Done", ignoreCase = true).performClick()
        until { db.shows().get(id)!!.following }
        compose.onNode(clickLabel("Following")).performClick()
        until { !db.shows().get(id)!!.following }

        // Filters: none of the five is under 30 minutes.
        compose.onNodeWithText("Under 30m", ignoreCase = true).performClick()
        waitFor("0 episodes")
        compose.onNodeWithText("All", ignoreCase = true).performClick()
        waitFor("5 episodes")

        // Two rows selected by long press go to the queue.
        compose.onNodeWithText("#5: Telescopes", substring = true, ignoreCase = true).performScrollTo().performTouchInput { longClick() }
        compose.onNodeWithText("#4: Listening", substring = true, ignoreCase = true).performScrollTo().performClick()
        compose.onNodeWithText("Queue", ignoreCase = true).performClick()
        // Counts queue rows in the database, so the check is exact about two.
        until { db.queue().all().size == 2 }

        compose.onNodeWithText("All played", ignoreCase = true).performScrollTo().performClick()
        // Every episode of the show must be flagged played; after that the Unplayed filter shows
        // none.
        until { db.episodes().byShow(id).all { it.played } }
        compose.onNodeWithText("Unplayed", ignoreCase = true).performClick()
        waitFor("0 episodes")
    }

    @Test fun setsAShowSettingAndChecksYouTube() {
        val id = runBlocking { host.graph.podcasts().ensureShow(host.standIn.feed("deep-field")) }
        host.show(ShowRoute(id)) { nav -> composable<ShowRoute> { ShowScreen(nav) } }
        waitFor("Check YouTube")
        compose.onNodeWithText("Check YouTube", ignoreCase = true).performClick()
        waitFor("Checking YouTube")
        // The test itself runs the work named yt-match- plus the show id. The channel name that
        // work stores is then read back from the shows table.
        host.runWork("yt-match-$id")
        waitFor("on YouTube")
        until { db.shows().get(id)!!.youtubeChannelName == "Deep Field Radio" }

        // Read first, so the toggle is checked as a change whichever default the show has.
        val before = runBlocking { db.shows().get(id)!!.sponsorBlockEnabled }
        compose.onNodeWithContentDescription("Show settings").performClick()
        compose.onNodeWithText("Skip sponsors (SponsorBlock)", ignoreCase = true).performClick()
        until { db.shows().get(id)!!.sponsorBlockEnabled != before }
    }
}
