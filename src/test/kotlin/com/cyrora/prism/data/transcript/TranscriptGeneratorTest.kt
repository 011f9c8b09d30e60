package com.cyrora.prism.data.transcript

import android.Manifest
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.test.core.app.ApplicationProvider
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
class TranscriptGeneratorTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val g = TestGraph(ctx)

    @After fun close() = g.close()

    /** Runs the main looper, where the generator talks to the recognizer, until [done]. */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test fun theRecognizersSegmentsBecomeAGeneratedTranscript() {
        runBlocking { g.episode("e1", localPath = g.downloadedWav("e1")) }
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true)
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)

        // As TranscriptService runs it: start, then wait for the end state.
        g.generator.start("e1")
        until { ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null }
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        // The recognizer hears the whole episode, decoded to 16 kHz mono PCM, through the pipe.
        val audio = ParcelFileDescriptor.AutoCloseInputStream(
            recognizer.lastRecognizerIntent.getParcelableExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE, ParcelFileDescriptor::class.java),
        )
        val whole = 6 * 16_000 * 2 - 2 // 6 s of 16-bit samples, less the one the resampler holds back
        var fed = 0
        until { fed += audio.readBytes().size; fed >= whole }
        assertEquals(whole, fed)
        Thread.sleep(100) // the feeder notes its position right after its last write

        recognizer.triggerOnSegmentResults(
            Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(" Hello from the deep field. ")) },
        )
        recognizer.triggerOnEndOfSegmentedSession()
        until { g.generator.state.value["e1"].let { it == GenerationState.Done || it is GenerationState.Failed } }

        assertEquals(GenerationState.Done, g.generator.state.value["e1"])
        assertTrue(recognizer.isDestroyed)
        // Saved as the generated transcript, timed by the audio fed when the segment came back. The
        // saved file is read: tidy() splits it one line per character and transcript() drops GENERATED
        // lines as masked (both emptied literals).
        val rows = File(ctx.filesDir, "transcripts/e1.generated.v1").readLines()
        assertEquals("2\tGENERATED\tRSS", rows.first())
        val lines = rows.drop(1).map { it.split('\t') }
        assertEquals(listOf("0", "${fed / 32}"), listOf(lines.first()[0], lines.last()[1]))
        assertEquals("Hellofromthedeepfield.", lines.joinToString("") { it[3].removePrefix(">> ") })
    }
}
