package com.cyrora.prism.playback.audio

import android.app.Application
import androidx.media3.common.C
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.AudioProcessor.AudioFormat
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.sin
import kotlin.math.sqrt
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LevelingAudioProcessorTest {
    private val rate = 48_000

    private fun processor(levelling: Boolean) = LevelingAudioProcessor().apply {
        leveler.enabled = levelling
        configure(AudioFormat(rate, 1, C.ENCODING_PCM_16BIT))
        flush()
    }

    /** [ms] of a 440 Hz tone at [amplitude], in 4096-byte buffers as the sink hands them over. */
    private fun tone(amplitude: Double, ms: Int, from: Int = 0): List<ShortArray> =
        (from until from + rate * ms / 1000).map { i -> (amplitude * sin(2 * PI * 440 * i / rate)).toInt().toShort() }
            .chunked(2048) { it.toShortArray() }

    private fun LevelingAudioProcessor.run(samples: ShortArray): ShortArray {
        val input = ByteBuffer.allocateDirect(samples.size * 2).order(ByteOrder.nativeOrder())
        input.asShortBuffer().put(samples)
        queueInput(input)
        val out = output.order(ByteOrder.nativeOrder()).asShortBuffer()
        return ShortArray(out.remaining()).also { out.get(it) }
    }

    private fun rms(s: ShortArray) = sqrt(s.sumOf { it.toDouble() * it } / s.size)

    @Test fun levellingLiftsQuietSpeechUpToTheCapAndTheLimiterHoldsTheCeiling() {
        val p = processor(levelling = true)
        // A tone around -43 dBFS wants +23 dB; the gain stops at the 12 dB cap.
        var last = ShortArray(0)
        var lastIn = ShortArray(0)
        for (chunk in tone(230.0, 4_000)) { lastIn = chunk; last = p.run(chunk) }
        assertEquals(VoiceLeveler.MAX_GAIN_DB, 20 * log10(rms(last) / rms(lastIn)), 0.5)

        // A full-scale burst right after: nothing leaves above 0.89 of full scale.
        val ceiling = VoiceLeveler.CEILING * 32768
        val loud = tone(32_000.0, 500).flatMap { p.run(it).asList() }
        assertTrue(loud.maxOf { abs(it.toInt()) } <= ceiling + 1)
        // ...and the gain comes down toward the target instead of staying boosted.
        val settled = loud.takeLast(4800).toShortArray()
        assertTrue(20 * log10(rms(settled) / 32768) < -10)
    }

    @Test fun idleIsAByteCopyThatStillMetersAndOnlyPcm16IsAccepted() {
        val p = processor(levelling = false)
        val chunk = tone(10_000.0, 40).first()
        assertArrayEquals(chunk, p.run(chunk))
        // The level is the input's RMS (every 4th sample), ~10000/√2 for a sine.
        assertEquals(10_000 / sqrt(2.0), p.takeLevel()!!, 300.0)
        assertNull(p.takeLevel())
        // A flush drops a pending level.
        p.run(chunk); p.flush()
        assertNull(p.takeLevel())

        assertThrows(AudioProcessor.UnhandledAudioFormatException::class.java) {
            LevelingAudioProcessor().configure(AudioFormat(rate, 1, C.ENCODING_PCM_FLOAT))
        }
    }
}
