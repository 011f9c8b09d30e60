/*
 * Renders NowPlayingScreen through ScreenHost for a seeded episode already recorded as downloaded,
 * and drives it from end to end. It covers pause and play, skip forward, a tap on the scrubber,
 * the speed and sleep chips, the Chapters and Notes pages, a clip, and the sponsor sheet. Each tap
 * is confirmed from the player's state or the database, waited on with playUntil or until. All
 * steps run in one playback session, so each position check depends on the seeks made before it.
 */
package com.cyrora.prism.ui.nowplaying

import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performFirstLinkClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.navigation.compose.composable
import com.cyrora.prism.PrismApplication
import com.cyrora.prism.data.db.Chapter
import com.cyrora.prism.data.db.DownloadState
import com.cyrora.prism.data.db.SegmentEntity
import com.cyrora.prism.data.db.encode
import com.cyrora.prism.data.di.DataProvides
import com.cyrora.prism.navigation.EpisodeRoute
import com.cyrora.prism.navigation.PlayerSheet
import com.cyrora.prism.playback.PlaybackTest
import com.cyrora.prism.ui.ScreenHost
import java.io.File
import java.net.URI
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = PrismApplication::class, qualifiers = "w400dp-h2400dp", shadows = [PlaybackTest.ClockedAudioTrack::class])
class NowPlayingScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val host = ScreenHost()
    private val db = DataProvides.database(host.app)
    private val player get() = host.graph.player()
    /**
     * Read fresh from the player's current state on each access.
     */
    private val position get() = player.state.value.positionMs

    @After fun close() {
        db.close()
        host.close()
    }

    private fun clickLabel(label: String) =
        SemanticsMatcher("click label $label") { it.config.getOrNull(SemanticsActions.OnClick)?.label == label }


    /** A two-minute tone, downloaded from YouTube so its SponsorBlock segment applies. */
    private fun library() = runBlocking {
        // DONE with localPath set to the enclosure's own file records the episode as downloaded.
        // youtubeVideoId vid1 with downloadSource YOUTUBE ties it to the segment stored below.
        host.toneEpisode(db, "np1") {
            it.copy(
                showNotesHtml = "<p>The comet part starts at 0:45.</p>",
                chaptersData = listOf(Chapter(0, "Opening"), Chapter(90, "Last light")).encode(),
                youtubeVideoId = "vid1", downloadState = DownloadState.DONE, localPath = File(URI(it.enclosureUrl)).path, downloadSource = "YOUTUBE",
            )
        }
        // One segment for vid1 from 112 s to 115 s, with category sponsor and action skip, stamped
        // with the current time.
        db.segments().upsertAll(listOf(SegmentEntity("vid1", 112.0, 115.0, "sponsor", "skip", System.currentTimeMillis())))
    }

    @Test fun transportScrubberSpeedSleepPagesClipAndSponsorSheet() {
        library()
        host.show(EpisodeRoute("np1")) { nav ->
            composable<EpisodeRoute> { NowPlayingScreen(nav, 0, PlayerSheet(rememberCoroutineScope())) }
        }
        // Playback is started directly on the player. Requiring durationMs > 0 means the length is
        // known before a fraction of it is tapped.
        player.play("np1")
        host.playUntil { player.state.value.isPlaying && player.state.value.durationMs > 0 }
        host.waitFor(compose, "Orbits")

        // Transport: pause and play, then forward 30 s.
        compose.onNode(clickLabel("Pause")).performClick()
        host.playUntil { !player.state.value.isPlaying }
        compose.onNode(clickLabel("Play")).performClick()
        host.playUntil { player.state.value.isPlaying }
        // from is read while playing. Waiting for from plus 29 000 rather than 30 000 leaves 1 s
        // of slack for the forward skip.
        val from = position
        compose.onNodeWithContentDescription("Forward", substring = true).performClick()
        host.playUntil { position >= from + 29_000 }

        // The scrubber seeks where it is tapped: a quarter of the way is 30 s. It sits just above
        // the remaining-time label and spans the same width as the row it is in.
        val remaining = compose.onAllNodesWithText("−", substring = true).onFirst().fetchSemanticsNode().boundsInRoot
        compose.onRoot().performTouchInput {
            // The row is taken as centred, so its left edge mirrors the label's right edge. For
            // example, width 400 and right 380 give left 20 and a tap at x = 20 + 360 × 0.25 =
            // 110.
            val left = width - remaining.right
            click(Offset(left + (remaining.right - left) * 0.25f, remaining.top - 10f))
        }
        // A quarter of the two-minute tone is 30 000 ms, and the window allows for playback moving
        // on.
        host.playUntil { position in 29_000..34_000 }

        // Speed and sleep chips; both are put back.
        compose.onNode(clickLabel("Speed")).performClick()
        // One tap on Speed moves it from 1.0 to 1.2.
        host.playUntil { player.state.value.speed == 1.2f }
        player.setSpeed(1f)
        compose.onNode(clickLabel("Sleep")).performClick()
        // sleepDeadline becomes non-null once a sleep timer is set, and setSleep(null) clears it
        // again.
        host.playUntil { player.state.value.sleepDeadline != null }
        player.setSleep(null)

        // The chapters and notes pages seek too.
        compose.onNodeWithText("Chapters", ignoreCase = true).performClick()
        // On the Chapters page, the chapter row is found by its click label rather than its text.
        compose.onNode(clickLabel("Last light")).performClick()
        host.playUntil { position in 90_000..95_000 }
        compose.onNodeWithText("Notes", ignoreCase = true).performClick()
        compose.onNodeWithText("comet part", substring = true).performFirstLinkClick()
        host.playUntil { position in 45_000..50_000 }
        // The test returns to the Player page, where it taps Clip and Details next.
        compose.onNodeWithText("Player", ignoreCase = true).performClick()

        // The clip is the last 30 s up to the playhead.
        compose.onNode(clickLabel("Clip")).performClick()
        // observeCount is a flow; first() takes its current value, which must reach exactly 1.
        host.until(compose) { db.clips().observeCount().first() == 1 }

        // The segment opens the sponsor sheet.
        compose.onNodeWithText("Details", ignoreCase = true).performScrollTo().performClick()
        host.waitFor(compose, "Saved this listen")
        compose.onNodeWithText("Skip settings", ignoreCase = true).assertExists()
        // A tap on the dim area above the sheet closes it.
        val sheetTop = compose.onNodeWithText("Saved this listen", ignoreCase = true).fetchSemanticsNode().boundsInRoot.top
        // A point 1000 px above the sheet's top edge lands on the dim area rather than on the
        // sheet.
        compose.onRoot().performTouchInput { click(Offset(centerX, sheetTop - 1000f)) }
        host.until(compose) { compose.onAllNodesWithText("Saved this listen", ignoreCase = true).fetchSemanticsNodes().isEmpty() }
    }
}
