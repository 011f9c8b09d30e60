package com.cyrora.prism.ui.search

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.composable
import com.cyrora.prism.PrismApplication
import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.data.di.DataProvides
import com.cyrora.prism.data.source.youtube.YouTubeClient
import com.cyrora.prism.data.transcript.TranscriptLine
import com.cyrora.prism.data.transcript.TranscriptRepository
import com.cyrora.prism.data.transcript.TranscriptSource
import com.cyrora.prism.navigation.TranscriptSearchRoute
import com.cyrora.prism.playback.PlaybackTest
import com.cyrora.prism.ui.ScreenHost
import com.cyrora.prism.ui.toneWav
import java.io.File
import kotlinx.coroutines.runBlocking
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

    @After fun close() {
        db.close()
        host.close()
    }


    @Test fun findsAPhraseAndPlaysFromTheHit() {
        val wav = File(host.app.cacheDir, "ts.wav").apply { writeBytes(toneWav(120)) }
        runBlocking {
            db.shows().upsert(ShowEntity("s1", "Night Shift", "Ada", "", null, "feed", null))
            db.episodes().insertAll(listOf(EpisodeEntity(
                "ts1", "s1", "g-ts1", 7, title = "Orbits", publishedAt = 0, durationSec = 120,
                enclosureUrl = wav.toURI().toString(), enclosureType = "audio/wav", enclosureLength = 0,
                artUrl = null, showNotesHtml = "", chaptersUrl = null, transcriptUrl = null,
            )))
            // Saved as the speech engine saves a transcript it made.
            val http = DataProvides.okHttp()
            TranscriptRepository(host.app, db, YouTubeClient(http), http).saveGenerated("ts1", "RSS", listOf(
                TranscriptLine(0, 4_000, "Welcome back to the night sky"),
                TranscriptLine(45_000, 49_000, "Here the comet swings past Jupiter"),
            ), TranscriptSource.ENGINE)
        }
        host.show(TranscriptSearchRoute) { nav -> composable<TranscriptSearchRoute> { TranscriptSearchScreen(nav) } }
        compose.onNode(hasSetTextAction()).performTextInput("comet swings")
        host.waitFor(compose, "past Jupiter")
        compose.onNodeWithText("past Jupiter", substring = true).performClick()
        host.playUntil {
            player.nowPlaying.value?.episode?.id == "ts1" && player.state.value.isPlaying &&
                player.state.value.positionMs in 45_000..50_000
        }
    }
}
