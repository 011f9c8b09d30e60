/*
 * Launches the full app on a followed show with one episode given a saved position, and checks
 * Home's Continue listening and Latest sections. It then edits the served feed file and pulls to
 * refresh. The new episode can only appear if the pull fetches the feed again, since the test
 * changes nothing else between the two checks.
 */
package com.cyrora.prism.ui.home

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.cyrora.prism.PrismApplication
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = PrismApplication::class, qualifiers = "h1600dp")
class HomeScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = PrismAppHost(compose)

    @After fun close() = app.close()

    @Test fun listsContinueListeningAndLatestThenAPullRefreshesTheFeeds() {
        runBlocking {
            val (_, episodes) = app.graph.follow("deep-field")
            // Recording a position of 90 on the first episode gives Continue listening an entry to
            // show.
            app.graph.db.episodes().updatePosition(episodes.first(), 90)
        }
        app.launch()
        app.waitFor("Continue listening")
        app.waitFor("Latest")
        // #5 is text from an episode title in the seeded feed, so seeing it means Latest has
        // loaded its rows.
        app.waitFor("#5")

        // The feed's next version carries episode 6; pulling down fetches it.
        val file = app.graph.standIn.feedFile("deep-field")
        // replaceFirst puts episode 6 just before the first existing <item>, at the top of the
        // item list. The newline and four spaces at the end of EPISODE_6 keep the next <item>
        // indented.
        file.writeText(file.readText().replaceFirst("<item>", EPISODE_6 + "<item>"))
        // A downward swipe from y 200 to y 1000 on the first root node is the pull-to-refresh
        // gesture.
        compose.onAllNodes(isRoot())[0].performTouchInput { swipeDown(startY = 200f, endY = 1000f) }
        app.waitFor("Radio Skies")
    }

    private companion object {
        val EPISODE_6 = """
            <item>
              <title>#6: Radio Skies</title>
              <guid isPermaLink="false">deep-field-6</guid>
              <pubDate>Mon, 17 Mar 2025 06:00:00 +0000</pubDate>
              <enclosure url="{base}/files/audio/tone.wav" length="16044" type="audio/wav"/>
            </item>
            """.trimIndent() + "\n    "
    }
}
