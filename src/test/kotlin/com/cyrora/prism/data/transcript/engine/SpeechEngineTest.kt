/*
 * Follows SpeechEngine from install to removal: EngineDownloadWorker resumes a partial archive
 * with a range request, unpacks the model into dir(model) with a "ready" marker and fetches the
 * detector; transcribe then saves an ENGINE transcript, delete removes model and detector, and a
 * part already holding the whole archive is downloaded again. The steps depend on what the
 * previous one left on disk, so their order matters.
 */
package com.cyrora.prism.data.transcript.engine

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import com.cyrora.prism.data.transcript.TestGraph
import com.cyrora.prism.data.transcript.TranscriptSource
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SpeechEngineTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val g = TestGraph(ctx)

    @After fun close() = g.close()

    @Test fun downloadsTheModelResumingItsPartThenTranscribesADownloadedEpisode() = runBlocking {
        val model = SpeechEngine.Model.STANDARD
        // The archive name is taken from the model's URL, so these are the bytes the server serves
        // and the part's first 100 bytes match them.
        val archive = File("stubs/standin-data/speech/${model.files.single().url.substringAfterLast('/')}")
        // An earlier attempt stopped after 100 bytes.
        val part = File(g.engine.dir(model).apply { mkdirs() }, "model.tar.bz2.part")
        part.writeBytes(archive.readBytes().copyOf(100))

        EngineDownloadWorker.enqueue(ctx, model)
        assertEquals(ListenableWorker.Result.success(), g.run("speech-engine-download"))
        // The range starts at 100, the part's length, so only the rest is requested; single()
        // asserts the archive was requested once.
        assertTrue("bytes=100-" in g.requests.single { it.contains(".tar.bz2") })
        assertFalse(part.exists())
        // Sorted because File.list() gives no order; the listing holds the unpacked files plus the
        // "ready" marker, and no part.
        assertEquals(listOf("decoder.int8.onnx", "encoder.int8.onnx", "joiner.int8.onnx", "ready", "tokens.txt"),
            g.engine.dir(model).list()!!.sorted())
        assertTrue(g.engine.vadFile.exists())
        assertEquals(model, g.engine.installed)

        g.episode("e1", localPath = g.downloadedWav("e1"))
        assertEquals(SpeechEngine.Outcome.Done, g.engine.transcribe("e1"))
        val t = g.transcripts.transcript("e1")!!
        assertEquals(TranscriptSource.ENGINE, t.source)
        assertEquals("RSS", t.audio)
        // One placeholder token per speech span, timed by the detector; the saved lines are what
        // TranscriptParsers.tidy makes of them (its turn mark is an emptied literal).
        assertEquals(480L, t.lines.first().startMs)
        // A range rather than an exact end, so small shifts in the detector's timing don't fail
        // the test.
        assertTrue(t.lines.last().endMs in 4_900L..5_100L)
        assertEquals("[speech1.5s][speech2.0s]", t.lines.joinToString("") { it.text.removePrefix(">> ") }.filterNot { it == ' ' })

        // Deleting the engine removes the model and the detector.
        g.engine.delete()
        assertEquals(null, g.engine.installed)
        assertFalse(g.engine.vadFile.exists())

        // A part that already holds the whole archive (left when unpacking failed) is fetched again.
        g.engine.dir(model).mkdirs()
        part.writeBytes(archive.readBytes())
        EngineDownloadWorker.enqueue(ctx, model)
        assertEquals(ListenableWorker.Result.success(), g.run("speech-engine-download"))
        assertEquals(model, g.engine.installed)
    }
}
