package com.cyrora.prism.ui.transcript

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performTouchInput
import com.cyrora.prism.PrismApplication
import com.cyrora.prism.data.di.DataProvides
import com.cyrora.prism.data.transcript.TranscriptLine
import com.cyrora.prism.data.transcript.TranscriptSource
import com.cyrora.prism.playback.PlaybackTest
import com.cyrora.prism.ui.ScreenHost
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
class TranscriptScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val host = ScreenHost()
    private val db = DataProvides.database(host.app)
    private val player get() = host.graph.player()

    @After fun close() {
        db.close()
        host.close()
    }


    @Test fun playersTranscriptPageFollowsPlaybackSeeksOnTapAndSavesASelectionAsAClip() {
        host.toneEpisode(db, "tr1")
        host.saveTranscript(db, "tr1", (0 until 120).map { TranscriptLine(it * 1000L, it * 1000L + 900, "Line %03d".format(it)) })
        // The app's own content: the transcript is the player sheet's Transcript page.
        host.launch()
        // Playing from 90 s: the list follows to the line being spoken, far below the first screen.
        player.play("tr1", 90_000)
        host.playUntil { player.state.value.isPlaying }
        host.waitFor(compose, "Orbits")
        // The mini player, drawn over Home, which lists the episode too, opens the player sheet.
        compose.onAllNodesWithText("Orbits").onLast().performClick()
        host.waitFor(compose, "Transcript")
        compose.onAllNodesWithText("Transcript", ignoreCase = true).onFirst().performClick()
        host.waitFor(compose, "Line 092")

        // A tap seeks to its line.
        compose.onNodeWithText("Line 095").performClick()
        host.playUntil { player.state.value.positionMs in 95_000..97_000 }

        // A long press starts a selection, a tap widens it, and it is saved as a clip.
        player.togglePlay()
        host.playUntil { !player.state.value.isPlaying }
        compose.onNodeWithText("Line 097").performTouchInput { longClick() }
        compose.onNodeWithText("Line 099").performClick()
        compose.onNodeWithText("Save clip", ignoreCase = true).performClick()
        host.until(compose) { db.clips().observeCount().first() == 1 }

        // A selection does not outlive its transcript: a shorter one arriving for the episode clears it.
        compose.onNodeWithText("Line 097").performTouchInput { longClick() }
        runBlocking { player.transcriptRepo.saveGenerated("tr1", "RSS", (0 until 20).map { TranscriptLine(it * 1000L, it * 1000L + 900, "Short %02d".format(it)) }, TranscriptSource.ENGINE) }
        host.waitFor(compose, "Short 19")
        compose.onAllNodesWithText("Save clip", ignoreCase = true).assertCountEquals(0)
    }
}
