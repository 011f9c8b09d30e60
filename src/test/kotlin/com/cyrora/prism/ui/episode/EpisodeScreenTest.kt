package com.cyrora.prism.ui.episode

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performFirstLinkClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.compose.composable
import androidx.work.WorkManager
import com.cyrora.prism.PrismApplication
import com.cyrora.prism.data.db.Chapter
import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.data.db.encode
import com.cyrora.prism.data.di.DataProvides
import com.cyrora.prism.navigation.EpisodeRoute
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
class EpisodeScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val host = ScreenHost()
    private val db = DataProvides.database(host.app)
    private val player get() = host.graph.player()

    @After fun close() {
        db.close()
        host.close()
    }

    private fun clickLabel(label: String) =
        SemanticsMatcher("click label $label") { it.config.getOrNull(SemanticsActions.OnClick)?.label == label }


    /** A two-minute 8 kHz tone served by the stand-in, so it both streams and downloads. */
    private fun episode(): EpisodeEntity {
        File(host.standIn.data, "files/audio/long.wav").writeBytes(toneWav(120))
        return EpisodeEntity(
            "ep1", "s1", "g-ep1", 7, title = "Orbits", publishedAt = 0, durationSec = 120,
            enclosureUrl = "${host.standIn.server.base()}/files/audio/long.wav", enclosureType = "audio/wav",
            enclosureLength = 44L + 8000 * 120, artUrl = null, showNotesHtml = "<p>The comet part starts at 0:45.</p>",
            chaptersUrl = null, chaptersData = listOf(Chapter(0, "Opening"), Chapter(90, "Last light")).encode(),
            transcriptUrl = null,
        )
    }

    @Test fun queuesMarksPlayedDownloadsPlaysAndSeeksFromNotesAndChapters() {
        runBlocking {
            db.shows().upsert(ShowEntity("s1", "Night Shift", "Ada", "", null, "feed", null))
            db.episodes().insertAll(listOf(episode()))
        }
        host.show(EpisodeRoute("ep1")) { nav -> composable<EpisodeRoute> { EpisodeScreen(nav) } }
        host.waitFor(compose, "Orbits")

        // Downloaded first, so queueing it starts no background download of its own to race
        // this one. The download button carries no text; the work runs against the stand-in.
        compose.onNode(clickLabel("")).performClick()
        // The row is marked queued just before the work is enqueued.
        host.until(compose) { WorkManager.getInstance(host.app).getWorkInfosForUniqueWork("download-ep1").get().isNotEmpty() }
        host.runWork("download-ep1")
        host.until(compose) { db.episodes().get("ep1")!!.downloadState == 3 }

        compose.onNodeWithText("Queue", ignoreCase = true).performClick()
        host.until(compose) { db.queue().all().map { it.episodeId } == listOf("ep1") }
        host.waitFor(compose, "Queued")

        compose.onNode(clickLabel("Toggle played")).performClick()
        host.until(compose) { db.episodes().get("ep1")!!.played }
        host.waitFor(compose, "Mark unplayed")
        compose.onNode(clickLabel("Toggle played")).performClick()
        host.until(compose) { !db.episodes().get("ep1")!!.played }

        compose.onNodeWithText("Play", ignoreCase = true).performClick()
        host.playUntil { player.state.value.isPlaying && player.nowPlaying.value?.episode?.id == "ep1" }

        // A timestamp in the notes and a chapter row move the player.
        compose.onNodeWithText("comet part", substring = true).performScrollTo().performFirstLinkClick()
        host.playUntil { player.state.value.positionMs in 45_000..50_000 }
        compose.onNodeWithText("Last light").performScrollTo().performClick()
        host.playUntil { player.state.value.positionMs in 90_000..95_000 }
    }
}
