package com.cyrora.prism.ui.transcript

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performTouchInput
import androidx.navigation.compose.composable
import com.cyrora.prism.PrismApplication
import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.data.di.DataProvides
import com.cyrora.prism.data.source.youtube.YouTubeClient
import com.cyrora.prism.data.transcript.TranscriptLine
import com.cyrora.prism.data.transcript.TranscriptRepository
import com.cyrora.prism.data.transcript.TranscriptSource
import com.cyrora.prism.navigation.EpisodeRoute
import com.cyrora.prism.playback.PlaybackTest
import com.cyrora.prism.ui.ScreenHost
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import kotlin.math.sin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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

    /** Moves Robolectric's clock along with real time (the audio plays in real time) until [done]. */
    private fun playUntil(done: () -> Boolean) {
        val end = System.nanoTime() + 30_000_000_000
        while (!done()) {
            check(System.nanoTime() < end) { "timed out at ${player.state.value.positionMs}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    @Test fun followsPlaybackSeeksOnTapAndSavesASelectionAsAClip() {
        val n = 8000 * 120
        val b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + n).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(8000).putInt(8000).putShort(1).putShort(8).put("data".toByteArray()).putInt(n)
        for (i in 0 until n) b.put((128 + 60 * sin(i * 0.35)).toInt().toByte())
        val wav = File(host.app.cacheDir, "ts.wav").apply { writeBytes(b.array()) }
        runBlocking {
            db.shows().upsert(ShowEntity("s1", "Night Shift", "Ada", "", null, "feed", null))
            db.episodes().insertAll(listOf(EpisodeEntity(
                "tr1", "s1", "g-tr1", 7, title = "Orbits", publishedAt = 0, durationSec = 120,
                enclosureUrl = wav.toURI().toString(), enclosureType = "audio/wav", enclosureLength = 0,
                artUrl = null, showNotesHtml = "", chaptersUrl = null, transcriptUrl = null,
            )))
            // Saved as the speech engine saves a transcript it made.
            val http = DataProvides.okHttp()
            TranscriptRepository(host.app, db, YouTubeClient(http), http).saveGenerated("tr1", "RSS",
                (0 until 120).map { TranscriptLine(it * 1000L, it * 1000L + 900, "Line %03d".format(it)) }, TranscriptSource.ENGINE)
        }
        host.show(EpisodeRoute("tr1")) { nav -> composable<EpisodeRoute> { TranscriptScreen(nav) } }
        // Playing from 90 s: the list follows to the line being spoken, far below the first screen.
        player.play("tr1", 90_000)
        playUntil { player.state.value.isPlaying }
        host.waitFor(compose, "Line 092")

        // A tap seeks to its line.
        compose.onNodeWithText("Line 095").performClick()
        playUntil { player.state.value.positionMs in 95_000..97_000 }

        // A long press starts a selection, a tap widens it, and it is saved as a clip.
        player.togglePlay()
        playUntil { !player.state.value.isPlaying }
        compose.onNodeWithText("Line 097").performTouchInput { longClick() }
        compose.onNodeWithText("Line 099").performClick()
        compose.onNodeWithText("Save clip", ignoreCase = true).performClick()
        host.until(compose) { db.clips().observeCount().first() == 1 }
    }
}
