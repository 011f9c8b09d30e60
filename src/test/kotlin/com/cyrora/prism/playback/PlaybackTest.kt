package com.cyrora.prism.playback

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.media.AudioTrack
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.media3.common.MediaItem
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaBrowser
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionToken
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.WorkManagerTestInitHelper
import com.cyrora.prism.PrismApplication
import com.cyrora.prism.data.db.DownloadState
import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.QueueItemEntity
import com.cyrora.prism.data.db.SegmentEntity
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.data.settings.SegmentAction
import com.cyrora.prism.standin.StandInServer
import com.cyrora.prism.ui.toneWav
import com.cyrora.prism.widget.PrismWidgetReceiver
import com.cyrora.prism.widget.WidgetEntryPoint
import com.google.common.util.concurrent.ListenableFuture
import dagger.hilt.EntryPoints
import java.io.File
import java.net.URI
import java.nio.file.Path
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowSystem

/**
 * Playback as the app wires it: the Hilt component of [PrismApplication], [PlayerConnection]'s
 * MediaController bound to [PrismPlaybackService], ExoPlayer playing PCM WAV files (no codec
 * needed). Audio plays in real time ([ClockedAudioTrack]); timers, coroutine delays and the
 * controller's position run on Robolectric's clock, which [waitFor] moves along with it.
 * [PlayerConnection] is instrumented so the sleep timer's wall clock is Robolectric's too.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    application = PrismApplication::class,
    shadows = [PlaybackTest.ClockedAudioTrack::class],
    instrumentedPackages = ["com.cyrora.prism.playback.PlayerConnection"],
)
class PlaybackTest {
    private val app = ApplicationProvider.getApplicationContext<PrismApplication>()
    private val started = Robolectric.buildService(PrismPlaybackService::class.java).create()
    private val service = started.get().also {
        shadowOf(app).setComponentNameAndServiceForBindService(component, it.onBind(Intent(MediaSessionService.SERVICE_INTERFACE)))
    }
    private val component get() = ComponentName(app, PrismPlaybackService::class.java)
    private val db get() = service.db
    private val exo get() = service.player
    /** Built on first use, after the service is bound. */
    private val player by lazy { EntryPoints.get(app, WidgetEntryPoint::class.java).player() }

    /** Sessions are registered process-wide; the next test's service needs this one gone. */
    @After fun stopService() {
        started.destroy()
    }

    /** A [seconds] long tone, as a file. */
    private fun wav(name: String, seconds: Int): File =
        File(app.cacheDir, "$name.wav").apply { writeBytes(toneWav(seconds)) }

    private fun episode(id: String, seconds: Int, publishedAt: Long = 0) = EpisodeEntity(
        id, "s1", "g-$id", null, title = "Episode $id", publishedAt = publishedAt, durationSec = seconds,
        enclosureUrl = wav(id, seconds).toURI().toString(), enclosureType = "audio/wav", enclosureLength = 0,
        artUrl = null, showNotesHtml = "", chaptersUrl = null, transcriptUrl = null,
    )

    private fun library(vararg episodes: EpisodeEntity, queue: List<String> = emptyList()) = runBlocking {
        db.shows().upsert(ShowEntity("s1", "Night Shift", "Ada", "", null, "feed", null))
        db.episodes().insertAll(episodes.toList())
        queue.forEachIndexed { i, id -> db.queue().insert(QueueItemEntity(id, i)) }
    }

    /**
     * Moves Robolectric's clock along with real time until [done]; [fast] moves it 50 times faster,
     * for timers while audio positions don't matter.
     */
    private fun waitFor(fast: Boolean = false, done: () -> Boolean) {
        val end = System.nanoTime() + 30_000_000_000
        while (!done()) {
            check(System.nanoTime() < end) { "timed out: ${exo.currentMediaItem?.mediaId} ${exo.playbackState} ${exo.currentPosition}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(if (fast) 250 else 10))
            Thread.sleep(if (fast) 5 else 10)
        }
    }

    private fun <T> ListenableFuture<T>.done(): T = also { f -> waitFor { f.isDone } }.get()

    private fun playing(id: String, at: Long? = null) {
        player.play(id, at)
        waitFor { exo.isPlaying && exo.currentMediaItem?.mediaId == id && player.state.value.isPlaying }
    }

    @Test fun playsThroughTheSessionAndSeeksSkipsAndChangesSpeed() {
        library(episode("e1", 120))
        playing("e1", at = 20_000)
        assertEquals("e1", player.nowPlaying.value?.episode?.id)
        assertEquals(120_000L, exo.duration)

        player.seekTo(60_000)
        waitFor { exo.currentPosition in 60_000..62_000 }
        player.skipBack()
        waitFor { exo.currentPosition in 50_000..52_000 }
        player.skipForward()
        waitFor { exo.currentPosition in 80_000..82_000 }
        // The 40 s seek is undoable; undo lands 3 s before where it started.
        val jump = player.jump.value!!
        assertEquals(60_000L, jump.toMs)
        player.undoJump(jump)
        waitFor { exo.currentPosition in 17_000..19_000 }
        assertNull(player.jump.value)

        player.cycleSpeed()
        waitFor { exo.playbackParameters.speed == 1.2f && player.state.value.speed == 1.2f }
        // Voice: off -> boost -> levelling; the settings reach the player's audio path.
        player.cycleVoice()
        waitFor { service.boostEnabled && player.state.value.voiceBoost }
        player.cycleVoice()
        waitFor { service.leveling.leveler.enabled && !service.boostEnabled }
        player.togglePlay()
        waitFor { !exo.isPlaying && !player.state.value.isPlaying }
    }

    @Test fun sleepTimerFadesThenPausesAndSleepAtEndStopsOnTheNextEpisode() {
        library(episode("e1", 300), episode("e2", 60), queue = listOf("e2"))
        playing("e1")
        player.setSleep(1)
        val deadline = player.state.value.sleepDeadline!!
        // The last 30 s fade out; at the deadline playback pauses and the volume is restored.
        waitFor(fast = true) { ShadowSystem.currentTimeMillis() >= deadline - 20_000 }
        assertTrue(exo.volume < 1f && exo.isPlaying)
        waitFor(fast = true) { !exo.playWhenReady }
        assertNull(player.state.value.sleepDeadline)
        assertEquals(1f, exo.volume)

        player.setSleepAtEnd()
        assertTrue(player.state.value.sleepAtEnd)
        player.seekTo(298_000)
        player.togglePlay()
        // e1 ends, e2 is loaded from the queue but stays paused, and the timer is spent.
        waitFor { exo.currentMediaItem?.mediaId == "e2" && !player.state.value.sleepAtEnd }
        assertFalse(exo.playWhenReady)
    }

    @Test fun sponsorSegmentIsSkippedUndoneAndAskedAndItsTimeCounted() {
        val ep = episode("e1", 60)
        // A copy downloaded from YouTube plays on the video's timeline, so its segments apply.
        library(ep.copy(youtubeVideoId = "vid1", downloadState = DownloadState.DONE,
            localPath = File(URI(ep.enclosureUrl)).path, downloadSource = "YOUTUBE"))
        val now = System.currentTimeMillis()
        runBlocking {
            db.segments().upsertAll(listOf(
                SegmentEntity("vid1", 2.0, 5.0, "sponsor", "skip", now),
                SegmentEntity("vid1", 7.0, 9.0, "selfpromo", "skip", now),
            ))
            service.settings.update { it.copy(sponsor = SegmentAction.SKIP, selfPromo = SegmentAction.ASK) }
        }
        playing("e1", at = 1_000)
        // Reaching 2 s jumps to 5 s.
        waitFor { player.skips.value.lastSkip != null }
        assertTrue(exo.currentPosition >= 5_000)
        assertEquals(3_000L, player.skips.value.savedMs)
        // Undo goes back to the start, and the segment then plays through.
        player.undoSkip()
        waitFor { exo.currentPosition in 2_000..4_000 }
        assertEquals(0L, player.skips.value.savedMs)
        waitFor { exo.currentPosition >= 5_500 }
        assertNull(player.skips.value.lastSkip)

        // An ask segment is offered instead, and skipped on request.
        waitFor { player.skips.value.ask != null }
        player.skipAsked()
        waitFor { exo.currentPosition >= 9_000 }
        assertEquals(2_000L, player.skips.value.savedMs)

        // Pausing books the listening time and the skipped time for the show.
        player.togglePlay()
        waitFor { runBlocking { db.stats().observeSponsorSaved("s1").first() } > 0 }
        assertTrue(runBlocking { service.statsRepo.byShow(null).first() }.single().listenedMs > 0)
    }

    @Test fun positionIsSavedAndNearTheEndTheEpisodeCountsAsPlayed() {
        library(episode("e1", 300))
        playing("e1", at = 100_000)
        player.togglePlay()
        waitFor { runBlocking { db.episodes().get("e1")!!.positionSec } in 100..101 }
        assertFalse(runBlocking { db.episodes().get("e1")!!.played })

        // A minute from the end counts as played, though it was never finished.
        player.seekTo(250_000)
        player.togglePlay()
        waitFor { exo.isPlaying }
        player.togglePlay()
        waitFor { runBlocking { db.episodes().get("e1")!!.played } }
    }

    @Test fun theEndOfAnEpisodeAdvancesThroughTheQueueAndThenClears() {
        library(episode("e1", 60), episode("e2", 60), queue = listOf("e2"))
        playing("e1", at = 58_000)
        waitFor { exo.currentMediaItem?.mediaId == "e2" && exo.isPlaying }
        waitFor { player.nowPlaying.value?.episode?.id == "e2" }
        assertTrue(runBlocking { db.episodes().get("e1")!!.played })
        assertEquals("e2", runBlocking { service.settings.nowPlaying.first()?.episodeId })
        assertTrue(runBlocking { db.queue().all() }.isEmpty())

        player.seekTo(58_000)
        waitFor { exo.mediaItemCount == 0 }
        assertNull(runBlocking { service.settings.nowPlaying.first() })
    }

    @Test fun browseTreeListsUpNextAndNewAndPlayResumesTheLastEpisode() {
        library(episode("e1", 60, publishedAt = 2), episode("e2", 60, publishedAt = 1), queue = listOf("e2"))
        runBlocking { service.settings.setNowPlaying("e1", null) }
        val token = SessionToken(app, component)
        val browser = MediaBrowser.Builder(app, token).buildAsync().done()
        fun children(id: String): List<String> = browser.getChildren(id, 0, 10, null).done().value!!.map(MediaItem::mediaId)

        assertEquals("root", browser.getLibraryRoot(null).done().value!!.mediaId)
        assertEquals(listOf("upnext", "new"), children("root"))
        // Up next is the saved now-playing episode, then the queue; new is the latest unplayed.
        assertEquals(listOf("e1", "e2"), children("upnext"))
        assertEquals(listOf("e1", "e2"), children("new"))
        assertEquals("Episode e2", browser.getItem("e2").done().value!!.mediaMetadata.title)
        assertEquals(LibraryResult.RESULT_ERROR_BAD_VALUE, browser.getItem("gone").done().resultCode)

        // Play with nothing loaded resumes the last episode; a headset's next skips within it.
        browser.play()
        waitFor { exo.isPlaying && exo.currentMediaItem?.mediaId == "e1" }
        val next = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)
        service.onStartCommand(Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.packageName).putExtra(Intent.EXTRA_KEY_EVENT, next), 0, 1)
        waitFor { exo.currentPosition >= 30_000 }
        assertEquals("e1", exo.currentMediaItem?.mediaId)
        browser.release()
    }

    @Test fun playAtStartsTheEpisodeRestoredFromTheLastSessionThere() {
        library(episode("e1", 120))
        runBlocking { service.settings.setNowPlaying("e1", null) }
        // The last session's episode is current, with nothing loaded into the player yet.
        waitFor { player.nowPlaying.value?.episode?.id == "e1" }
        player.playAt(60_000)
        waitFor { exo.isPlaying }
        assertTrue(exo.currentPosition >= 60_000)
    }

    @Test fun widgetPlacedBeforeAnythingPlaysFollowsPlaybackAndItsPlayPauseFlipsWithThePlayer() {
        // Placed and updated as the launcher does: a bound id, then the system's update broadcast.
        // Glance renders in its session work, which JobScheduler runs on a device and the test
        // WorkManager runs here.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setWorkerFactory(app.workerFactory).build())
        val provider = ComponentName(app, PrismWidgetReceiver::class.java)
        val widgets = shadowOf(AppWidgetManager.getInstance(app)).apply {
            // the provider the launcher reads from the receiver's android.appwidget.provider info
            addInstalledProvider(AppWidgetProviderInfo().also { it.provider = provider; it.minWidth = 250; it.minHeight = 60 })
            bindAppWidgetId(7, provider)
        }
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(7)))
        waitFor { widgets.getViewFor(7)?.let { "Nothing playing" in texts(it) } == true }

        // The open session follows playback: the episode and its Pause control show.
        library(episode("e1", 60))
        playing("e1")
        waitFor { widgets.getViewFor(7).let { "Episode e1" in texts(it) && it.findViewsWith("Pause").isNotEmpty() } }
        assertTrue("Night Shift" in texts(widgets.getViewFor(7)))

        // The play/pause control's own click intent reaches the player through Glance's receiver.
        val pause = widgets.getViewFor(7).findViewsWith("Pause").single()
        generateSequence(pause) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        waitFor { !exo.isPlaying }
        waitFor { widgets.getViewFor(7).findViewsWith("Play").isNotEmpty() }
        assertFalse(app.getSharedPreferences("widget", 0).getBoolean("playing", true))
    }

    /** Every text shown in a view tree. */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun View.findViewsWith(description: String) =
        ArrayList<View>().also { findViewsWithText(it, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }

    /**
     * Robolectric's AudioTrack counts all audio written as played; this one moves its playback
     * head in real time while it plays, the clock ExoPlayer reads between samples of the head.
     */
    @Implements(AudioTrack::class)
    class ClockedAudioTrack : ShadowAudioTrack() {
        @RealObject private lateinit var track: AudioTrack
        private var playedMs = 0L
        private var startedAt = -1L

        private fun now() = System.nanoTime() / 1_000_000

        @Implementation protected fun native_start() {
            startedAt = now()
        }

        @Implementation protected fun native_pause() = stopClock()

        @Implementation protected fun native_stop() = stopClock()

        private fun stopClock() {
            if (startedAt >= 0) playedMs += now() - startedAt
            startedAt = -1
        }

        @Implementation override fun flush() {
            super.flush()
            playedMs = 0
            if (startedAt >= 0) startedAt = now()
        }

        @Implementation override fun getPlaybackHeadPosition(): Int {
            val ms = playedMs + if (startedAt >= 0) now() - startedAt else 0
            return minOf(super.getPlaybackHeadPosition().toLong(), ms * track.sampleRate / 1000).toInt()
        }
    }

    companion object {
        private lateinit var server: StandInServer

        /** Any request for a fixed host goes to the stand-in server. */
        @BeforeClass @JvmStatic fun standIn() {
            server = StandInServer.start(0, Path.of("stubs/standin-data"))
            System.setProperty("prism.standin", server.base())
        }

        @AfterClass @JvmStatic fun stop() {
            System.clearProperty("prism.standin")
            server.stop()
        }
    }
}
