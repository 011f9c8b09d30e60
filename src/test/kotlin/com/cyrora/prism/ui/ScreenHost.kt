package com.cyrora.prism.ui

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.unit.dp
import androidx.media3.session.MediaSessionService
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.cyrora.prism.MainActivity
import com.cyrora.prism.PrismApplication
import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.data.di.DataProvides
import com.cyrora.prism.data.repo.StandIn
import com.cyrora.prism.data.source.youtube.YouTubeClient
import com.cyrora.prism.data.transcript.TranscriptLine
import com.cyrora.prism.data.transcript.TranscriptRepository
import com.cyrora.prism.data.transcript.TranscriptSource
import com.cyrora.prism.designsystem.theme.PrismTheme
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.playback.PrismPlaybackService
import com.cyrora.prism.ui.components.LocalChromeInset
import com.cyrora.prism.ui.components.dockHeight
import com.cyrora.prism.widget.WidgetEntryPoint
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import kotlin.math.sin
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Hosts screens as the app does: [MainActivity] (a Hilt activity, so `hiltViewModel()` builds
 * the real ViewModels from the application's component) with the playback service bound by hand
 * (see Start), its content swapped for a NavHost over [PrismNav] that starts on the route given.
 * The fixed hosts go to a stand-in server.
 */
class ScreenHost {
    val app: Application = ApplicationProvider.getApplicationContext()
    val standIn = StandIn(app)
    val graph: WidgetEntryPoint = EntryPointAccessors.fromApplication(app, WidgetEntryPoint::class.java)
    lateinit var nav: PrismNav
    private val service = Robolectric.buildService(PrismPlaybackService::class.java)
    private var scenario: ActivityScenario<MainActivity>? = null

    /** Shows [start] with the destinations [screens] adds, wrapped as PrismApp wraps them. */
    fun show(start: Any, screens: NavGraphBuilder.(PrismNav) -> Unit) = launch { activity ->
        activity.setContent {
            PrismTheme {
                CompositionLocalProvider(
                    LocalPlayer provides activity.player,
                    LocalChromeInset provides dockHeight() + 12.dp,
                ) { Host(start, screens) }
            }
        }
    }

    /** Starts [MainActivity] as the launcher does; [content] may swap its content. */
    fun launch(content: (MainActivity) -> Unit = {}) {
        // Work runs only when a test lets it (runWork), on the application's worker factory.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app,
            Configuration.Builder().setWorkerFactory((app as PrismApplication).workerFactory).setExecutor(SynchronousExecutor()).build(),
        )
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PrismPlaybackService::class.java),
            service.create().get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE)),
        )
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { content(it) }
    }

    @Composable
    private fun Host(start: Any, screens: NavGraphBuilder.(PrismNav) -> Unit) {
        val controller = rememberNavController()
        val scope = rememberCoroutineScope()
        val actions = remember(controller) { PrismNav(controller, scope).also { nav = it } }
        NavHost(controller, startDestination = start) { screens(actions) }
    }

    /**
     * Stores the show "Night Shift" (s1) and its two-minute tone episode [id], "Orbits", played from
     * a WAV file; [edit] changes the row before it is stored.
     */
    fun toneEpisode(db: PrismDatabase, id: String, edit: (EpisodeEntity) -> EpisodeEntity = { it }): EpisodeEntity = runBlocking {
        val wav = File(app.cacheDir, "$id.wav").apply { writeBytes(toneWav(120)) }
        db.shows().upsert(ShowEntity("s1", "Night Shift", "Ada", "", null, "feed", null))
        edit(EpisodeEntity(
            id, "s1", "g-$id", 7, title = "Orbits", publishedAt = 0, durationSec = 120,
            enclosureUrl = wav.toURI().toString(), enclosureType = "audio/wav", enclosureLength = 0,
            artUrl = null, showNotesHtml = "", chaptersUrl = null, transcriptUrl = null,
        )).also { db.episodes().insertAll(listOf(it)) }
    }

    /** Saves [lines] as [episodeId]'s transcript, the way the speech engine saves one it made. */
    fun saveTranscript(db: PrismDatabase, episodeId: String, lines: List<TranscriptLine>) = runBlocking {
        val http = DataProvides.okHttp()
        TranscriptRepository(app, db, YouTubeClient(http), http).saveGenerated(episodeId, "RSS", lines, TranscriptSource.ENGINE)
    }

    /** Answers the system file picker that the screen opened last with the document [uri]. */
    fun pick(uri: Uri) = scenario!!.onActivity { activity ->
        val shadow = shadowOf(activity)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** Waits for [text] on screen; on timeout the message lists the text that is there. */
    fun waitFor(compose: ComposeTestRule, text: String) = try {
        compose.waitUntil(20_000) { compose.onAllNodesWithText(text, substring = true, ignoreCase = true).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: ComposeTimeoutException) {
        val seen = compose.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
        throw AssertionError("No \"$text\" on screen: $seen", e)
    }

    /** Runs the queued unique work [name] as if its constraints were met. */
    fun runWork(name: String) = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()
        .forEach { WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(it.id) }

    /**
     * Waits for [check]; each try first lets the main thread run (the screens' coroutines run
     * there and Robolectric's test thread is that thread).
     */
    fun until(compose: ComposeTestRule, check: suspend () -> Boolean) = compose.waitUntil(20_000) {
        compose.waitForIdle()
        runBlocking { check() }
    }

    /** Moves Robolectric's clock along with real time (the audio plays in real time) until [done]. */
    fun playUntil(done: () -> Boolean) {
        val end = System.nanoTime() + 30_000_000_000
        while (!done()) {
            check(System.nanoTime() < end) { "timed out at ${graph.player().state.value.positionMs}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    fun close() {
        scenario?.close()
        if (scenario != null) service.destroy()
        standIn.stop()
    }
}

/** A [seconds] long 8 kHz 8-bit mono tone as a WAV file's bytes (PCM: no codec needed). */
fun toneWav(seconds: Int): ByteArray {
    val n = 8000 * seconds
    val b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN)
    b.put("RIFF".toByteArray()).putInt(36 + n).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
        .putInt(8000).putInt(8000).putShort(1).putShort(8).put("data".toByteArray()).putInt(n)
    for (i in 0 until n) b.put((128 + 60 * sin(i * 0.35)).toInt().toByte())
    return b.array()
}
