package com.cyrora.prism.playback.audio

import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.AudioProcessor.AudioFormat
import androidx.media3.common.audio.BaseAudioProcessor
import androidx.media3.common.util.UnstableApi
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sqrt

/**
 * Downstream audio processor that levels speech in real time. RMS is measured
 * on the input samples, before leveling is applied.
 * When [leveler] is idle, it is a pure byte-copying pass-through with no
 * sample conversion.
 */
@OptIn(UnstableApi::class)
class LevelingAudioProcessor(
    val leveler: VoiceLeveler = VoiceLeveler(),
) : BaseAudioProcessor() {

    /**
     * Grown only when a buffer needs more samples and reused across calls; onReset drops it back
     * to empty.
     */
    private var scratch = ShortArray(0)

    /** Owner sets false when the Voice level display is hidden. */
    @Volatile var metering = true

    /**
     * Guards meterSum and meterCount together, so takeLevel never sees a sum without its matching
     * count, even when it runs on another thread than queueInput.
     */
    private val meterLock = Any()
    private var meterSum = 0.0
    private var meterCount = 0L

    /** RMS in raw sample units over the audio processed since the last call, or null if none. */
    fun takeLevel(): Double? = synchronized(meterLock) {
        if (meterCount == 0L) return@synchronized null
        // Example: a steady ±1000 signal gives sum/count = 1e6, so the result is 1000.
        val r = sqrt(meterSum / meterCount)
        meterSum = 0.0; meterCount = 0L
        r
    }

    private fun meter(sum: Double, count: Int) {
        synchronized(meterLock) { meterSum += sum; meterCount += count }
    }

    override fun onConfigure(inputAudioFormat: AudioFormat): AudioFormat {
        // Only 16-bit PCM is handled; any other encoding is refused when the format is configured.
        if (inputAudioFormat.encoding != C.ENCODING_PCM_16BIT) {
            throw AudioProcessor.UnhandledAudioFormatException(inputAudioFormat)
        }
        // The leveler's time constants depend on the sample rate, and configure also clears its
        // state.
        leveler.configure(inputAudioFormat.sampleRate, inputAudioFormat.channelCount)
        return inputAudioFormat
    }

    override fun queueInput(inputBuffer: ByteBuffer) {
        val remaining = inputBuffer.remaining()
        if (remaining == 0) return
        // Output is always the same byte length as the input because the format passes through
        // unchanged.
        val out = replaceOutputBuffer(remaining)

        if (leveler.idle) {
            if (metering) {
                // Levels only: scan in place, then copy through unchanged.
                val dup = inputBuffer.order(ByteOrder.nativeOrder())
                var sum = 0.0
                var count = 0
                var i = dup.position()
                val end = dup.limit()
                // i + 1 < end keeps a full two-byte sample in range. An 8-byte stride meters 512
                // samples out of a 4096-byte buffer.
                while (i + 1 < end) {
                    val v = dup.getShort(i).toDouble()
                    sum += v * v; count++
                    i += 8 // every 4th Int16 sample, same as the leveler path
                }
                meter(sum, count)
            }
            out.put(inputBuffer)
        } else {
            val samples = remaining / 2
            if (scratch.size < samples) scratch = ShortArray(samples)
            inputBuffer.order(ByteOrder.nativeOrder()).asShortBuffer().get(scratch, 0, samples)
            // The short view doesn't move the byte buffer; mark the input as consumed.
            inputBuffer.position(inputBuffer.limit())
            if (metering) {
                var sum = 0.0
                var count = 0
                var i = 0
                while (i < samples) {
                    val v = scratch[i].toDouble(); sum += v * v; count++
                    i += 4 // every 4th sample is plenty
                }
                meter(sum, count)
            }
            // Processed in place. Input and output are the same array, so process skips its own
            // copy.
            leveler.process(scratch, scratch, samples)
            out.order(ByteOrder.nativeOrder()).asShortBuffer().put(scratch, 0, samples)
            // The short view never moves out's position; advance it by hand so flip() exposes
            // exactly the bytes written.
            out.position(out.position() + samples * 2)
        }

        out.flip()
    }

    /**
     * Also drops any pending meter total, so a level from before the flush is not reported after
     * it.
     */
    override fun onFlush() { leveler.flush(); takeLevel() }
    override fun onReset() { leveler.reset(); scratch = ShortArray(0) }
}
