/*
 * Drives the transcript search screen under Robolectric. An episode with a two-line transcript is
 * stored in the test database, and the screen is shown alone in its navigation route. A phrase is
 * typed into the screen's text field, and tapping the matching line must start that episode near
 * that line's start time.
 */
package com.cyrora.prism.ui.search

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.composable
import com.cyrora.prism.PrismApplication
import com.cyrora.prism.data.di.DataProvides
import com.cyrora.prism.data.transcript.TranscriptLine
import com.cyrora.prism.navigation.TranscriptSearchRoute
import com.cyrora.prism.playback.PlaybackTest
import com.cyrora.prism.ui.ScreenHost
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = PrismApplication::class, qualifiers = "w400dp-h2400dp", shadows = [PlaybackTest.ClockedAudioTrack::class])
class TranscriptSearchScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val host = ScreenHost()
    private val db = DataProvides.database(host.app)
    private val player get() = host.graph.player()

    /**
     * The database is closed before the host it was opened from.
     */
    @After fun close() {
        db.close()
        host.close()
    }


    @Test fun findsAPhraseAndPlaysFromTheHit() {
        host.toneEpisode(db, "ts1")
        host.saveTranscript(db, "ts1", listOf(
            TranscriptLine(0, 4_000, "Welcome back to the night sky"),
            TranscriptLine(45_000, 49_000, "Here the comet swings past Jupiter"),
        ))
        host.show(TranscriptSearchRoute) { nav -> composable<TranscriptSearchRoute> { TranscriptSearchScreen(nav) } }
        // onNode fails when more than one node matches, so the screen must show a single editable
        // field here.
        compose.onNode(hasSetTextAction()).performTextInput("comet swings")
        host.waitFor(compose, "past Jupiter")
        // substring = true because "past Jupiter" is only the tail of the second line's text.
        compose.onNodeWithText("past Jupiter", substring = true).performClick()
        host.playUntil {
            // The hit line spans 45 000 to 49 000 ms. The window runs to 50 000, so playback that
            // has moved a little past the line's end still passes.
            player.nowPlaying.value?.episode?.id == "ts1" && player.state.value.isPlaying &&
                player.state.value.positionMs in 45_000..50_000
        }
    }
}
