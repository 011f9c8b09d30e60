/*
 * Checks how TranscriptQueue routes downloaded episodes: while only the phone's on-device
 * recognizer can transcribe, refresh() returns the backlog for the foreground path; once a speech
 * model and the voice-activity detector file are installed, refresh() returns nothing and the same
 * ids appear in engineWaiting under a unique worker. The steps run in order on one TestGraph, so
 * each assertion sees the disk and database state the previous step left. Running that worker then
 * yields an engine transcript for the episode whose audio exists and a failure count for the one
 * whose file is missing.
 */
package com.cyrora.prism.data.transcript

import android.Manifest
import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import com.cyrora.prism.data.transcript.engine.SpeechEngine
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TranscriptQueueTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val g = TestGraph(ctx)

    @After fun close() = g.close()

    @Test fun theQueueHandsDownloadedEpisodesToTheEngineWorker() = runBlocking {
        g.episode("e1", localPath = g.downloadedWav("e1"))
        // Downloaded, but its file is gone: the engine skips it.
        g.episode("e2", localPath = File(ctx.filesDir, "downloads/e2.mp3").path)

        // Without an engine the backlog waits in the foreground queue, for the phone's recognizer.
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true)
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // refresh() returns the ids it left for the foreground recognizer; they are sorted because
        // the test doesn't rely on their order.
        assertEquals(listOf("e1", "e2"), g.queue.refresh().sorted())
        assertEquals(emptyList<String>(), g.queue.engineWaiting.value)

        // STANDARD has exactly one file entry, otherwise single() below throws; every name listed
        // in its inArchive is copied as if the archive had already been unpacked.
        val model = SpeechEngine.Model.STANDARD
        val files = File("stubs/standin-data/speech")
        model.files.single().inArchive.forEach { File(files, it).copyTo(File(g.engine.dir(model), it)) }
        File(files, "silero_vad.onnx").copyTo(g.engine.vadFile)
        // The copies come first, so the model's files and the detector are in place by the time
        // onDownloaded is called.
        g.engine.onDownloaded(model)

        // With one, the backlog goes to the engine worker, under the settings' constraints.
        assertEquals(emptyList<String>(), g.queue.refresh())
        assertEquals(listOf("e1", "e2"), g.queue.engineWaiting.value.sorted())
        // Looks up work under the unique name; single() asserts exactly one request was enqueued.
        val constraints = g.unique("speech-engine-transcripts").single().constraints
        assertTrue(constraints.requiresCharging() && constraints.requiresBatteryNotLow())
        assertEquals(NetworkType.UNMETERED, constraints.requiredNetworkType)

        assertEquals(ListenableWorker.Result.success(), g.run("speech-engine-transcripts"))
        assertEquals(TranscriptSource.ENGINE, g.transcripts.transcript("e1")!!.source)
        // The skipped one was counted against each time until it left the queue.
        assertEquals(TranscriptQueue.MAX_FAILURES, g.transcripts.autoFailures("e2"))
        assertEquals(emptyList<String>(), g.queue.engineWaiting.value)
    }
}
