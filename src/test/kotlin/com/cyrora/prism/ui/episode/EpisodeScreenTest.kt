/*
 * Renders EpisodeScreen on its own through ScreenHost for one seeded episode. It walks the actions
 * in order: download, queue, mark played and unplayed, play, then seek from a notes timestamp and
 * from a chapter row. Each tap is checked against the database or the player's state, not just the
 * screen. The download must finish before Queue is tapped, and playback must be running before the
 * seeks, because those checks read the player's position.
 */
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
import com.cyrora.prism.data.db.encode
import com.cyrora.prism.data.di.DataProvides
import com.cyrora.prism.navigation.EpisodeRoute
import com.cyrora.prism.playback.PlaybackTest
import com.cyrora.prism.ui.ScreenHost
import java.io.File
import java.net.URI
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
    /**
     * A database handle built from host.app. The test reads rows through it and closes it before
     * the host.
     */
    private val db = DataProvides.database(host.app)
    /**
     * A getter, so each use calls host.graph.player() again rather than holding one player from
     * construction.
     */
    private val player get() = host.graph.player()

    @After fun close() {
        db.close()
        host.close()
    }

    /**
     * Matches a node by the label on its click action, which finds icon buttons that show no text.
     * A node whose click label is null does not match, not even for an empty string.
     */
    private fun clickLabel(label: String) =
        SemanticsMatcher("click label $label") { it.config.getOrNull(SemanticsActions.OnClick)?.label == label }


    @Test fun queuesMarksPlayedDownloadsPlaysAndSeeksFromNotesAndChapters() {
        // The tone is served by the stand-in, so it both streams and downloads.
        host.toneEpisode(db, "ep1") {
            // The enclosure URL is a file URI. Its audio is copied under the server's data
            // directory so the same sound can be fetched over HTTP.
            File(URI(it.enclosureUrl)).copyTo(File(host.standIn.data, "files/audio/long.wav"), overwrite = true)
            it.copy(
                enclosureUrl = "${host.standIn.server.base()}/files/audio/long.wav", enclosureLength = 44L + 8000 * 120,
                showNotesHtml = "<p>The comet part starts at 0:45.</p>",
                chaptersData = listOf(Chapter(0, "Opening"), Chapter(90, "Last light")).encode(),
            )
        }
        host.show(EpisodeRoute("ep1")) { nav -> composable<EpisodeRoute> { EpisodeScreen(nav) } }
        host.waitFor(compose, "Orbits")

        // Downloaded first, so queueing it starts no background download of its own to race
        // this one. The download button carries no text; the work runs against the stand-in.
        compose.onNode(clickLabel("")).performClick()
        // The row is marked queued just before the work is enqueued.
        host.until(compose) { WorkManager.getInstance(host.app).getWorkInfosForUniqueWork("download-ep1").get().isNotEmpty() }
        host.runWork("download-ep1")
        // The wait ends only when the stored downloadState reaches 3 after the work has run.
        host.until(compose) { db.episodes().get("ep1")!!.downloadState == 3 }

        compose.onNodeWithText("Queue", ignoreCase = true).performClick()
        // The stored queue must hold ep1 and nothing else.
        host.until(compose) { db.queue().all().map { it.episodeId } == listOf("ep1") }
        host.waitFor(compose, "Queued")

        // The same labelled action marks and unmarks. Seeing Mark unplayed in between shows the
        // screen followed the stored change.
        compose.onNode(clickLabel("Toggle played")).performClick()
        host.until(compose) { db.episodes().get("ep1")!!.played }
        host.waitFor(compose, "Mark unplayed")
        compose.onNode(clickLabel("Toggle played")).performClick()
        host.until(compose) { !db.episodes().get("ep1")!!.played }

        compose.onNodeWithText("Play", ignoreCase = true).performClick()
        // Both conditions must hold, so playback of any other episode would not end the wait.
        host.playUntil { player.state.value.isPlaying && player.nowPlaying.value?.episode?.id == "ep1" }

        // A timestamp in the notes and a chapter row move the player.
        compose.onNodeWithText("comet part", substring = true).performScrollTo().performFirstLinkClick()
        // 0:45 is 45 000 ms, and the window up to 50 000 allows for playback moving on before the
        // check runs.
        host.playUntil { player.state.value.positionMs in 45_000..50_000 }
        compose.onNodeWithText("Last light").performScrollTo().performClick()
        // The chapter Last light starts at 90 s, so the same 5 s window is used from 90 000 ms.
        host.playUntil { player.state.value.positionMs in 90_000..95_000 }
    }
}
