package com.cyrora.prism.data.transcript

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.Closeable
import java.nio.ByteOrder
import kotlin.math.floor

/**
 * Decodes an on-disk audio file into 16 kHz 16-bit mono PCM, one output chunk at a time,
 * starting at [startMs]. Built from raw `MediaExtractor` + `MediaCodec`.
 */
internal class PcmStream(path: String, private val startMs: Long) : Closeable {

    private val extractor = MediaExtractor()
    private val codec: MediaCodec

    /** Total duration of the file in milliseconds (for progress reporting). */
    val durationMs: Long

    private var srcRate: Int
    private var srcChannels: Int

    private val info = MediaCodec.BufferInfo()
    private var inputDone = false
    private var outputDone = false

    // Resampler state, continuous across chunks so there is no seam at the boundaries.
    private var t = 0.0
    private var prev = 0
    private var samplesOut = 0L

    /** Current position in the source file, in milliseconds. */
    val positionMs: Long get() = startMs + samplesOut * 1000 / RATE

    init {
        var dec: MediaCodec? = null
        try {
            extractor.setDataSource(path)
            val trackIndex = (0 until extractor.trackCount).firstOrNull { i ->
                extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: error("No audio track in $path")
            extractor.selectTrack(trackIndex)
            val fmt = extractor.getTrackFormat(trackIndex)
            // KEY_DURATION is in microseconds; without it the duration is 0.
            durationMs =
                if (fmt.containsKey(MediaFormat.KEY_DURATION)) fmt.getLong(MediaFormat.KEY_DURATION) / 1000 else 0
            srcRate = fmt.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            srcChannels = fmt.getInteger(MediaFormat.KEY_CHANNEL_COUNT)

            if (startMs > 0) {
                extractor.seekTo(startMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            }

            val mime = fmt.getString(MediaFormat.KEY_MIME)!!
            dec = MediaCodec.createDecoderByType(mime)
            dec.configure(fmt, null, null, 0)
            dec.start()
            codec = dec
        } catch (e: Throwable) {
            runCatching { dec?.release() }
            runCatching { extractor.release() }
            throw e
        }
    }

    /**
     * The next non-empty resampled 16 kHz mono chunk, or `null` once the stream is exhausted.
     */
    fun next(): ByteArray? {
        while (!outputDone) {
            if (!inputDone) {
                // A 10 ms timeout on both sides keeps input and output polled in turn.
                val inIdx = codec.dequeueInputBuffer(10_000)
                if (inIdx >= 0) {
                    val inBuf = codec.getInputBuffer(inIdx)!!
                    val size = extractor.readSampleData(inBuf, 0)
                    if (size < 0) {
                        // An empty buffer carrying the end-of-stream flag makes the decoder flush
                        // its last output.
                        codec.queueInputBuffer(inIdx, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputDone = true
                    } else {
                        codec.queueInputBuffer(inIdx, 0, size, extractor.sampleTime, 0)
                        extractor.advance()
                    }
                }
            }

            val outIdx = codec.dequeueOutputBuffer(info, 10_000)
            when {
                // Takes rate and channel count from the decoder's real output, which can differ
                // from the container's.
                outIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    val f = codec.outputFormat
                    srcRate = f.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    srcChannels = f.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                }

                outIdx >= 0 -> {
                    // Infix `and` binds tighter than `!=`, so the flag is masked before the
                    // comparison.
                    val eos = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                    var result: ByteArray? = null
                    // Drop leading buffers that lie more than 50 ms before `startMs` — a seek only
                    // lands on a sync frame, which can be earlier than the request.
                    if (info.size > 0 && info.presentationTimeUs >= startMs * 1000 - 50_000) {
                        val outBuf = codec.getOutputBuffer(outIdx)!!
                        outBuf.position(info.offset)
                        outBuf.limit(info.offset + info.size)
                        // Reads 16-bit samples in native byte order, interleaved by channel.
                        val shorts = outBuf.order(ByteOrder.nativeOrder()).asShortBuffer()
                        val frameCount = shorts.remaining() / srcChannels
                        val mono = IntArray(frameCount)
                        for (i in 0 until frameCount) {
                            var sum = 0
                            for (c in 0 until srcChannels) sum += shorts.get(i * srcChannels + c).toInt()
                            // Channels are averaged, so a stereo pair of 1000 and -1000 gives 0.
                            mono[i] = sum / srcChannels
                        }
                        result = resample(mono)
                    }
                    // Buffers are released even when skipped; otherwise the decoder stops handing
                    // out output buffers.
                    codec.releaseOutputBuffer(outIdx, false)
                    if (eos) outputDone = true
                    // Empty or skipped buffers keep the loop going, so a returned chunk is never
                    // empty.
                    if (result != null && result.isNotEmpty()) return result
                }
            }
        }
        return null
    }

    /**
     * Resample [mono] to 16 kHz with linear interpolation. Continuity comes from carrying
     * the fractional position `t` and the last input sample across calls.
     */
    private fun resample(mono: IntArray): ByteArray {
        if (mono.isEmpty()) return ByteArray(0)
        val step = srcRate.toDouble() / RATE
        // Sized for every output sample plus slack; 1024 frames at 48 kHz give step 3, so (341.3 +
        // 2) → 343 samples, 686 bytes.
        val out = ByteArray(((mono.size / step) + 2).toInt() * 2)
        var oi = 0
        while (t < mono.size - 1 && oi + 1 < out.size) {
            val i0 = floor(t).toInt()
            val frac = t - i0
            // i0 is -1 when the carried position lies between the previous buffer's last sample
            // and this buffer's first one.
            val a = if (i0 < 0) prev else mono[i0]
            val b = mono[i0 + 1]
            val v = (a + (b - a) * frac).toInt().coerceIn(-32768, 32767)
            // The low byte is written first, so output is little-endian.
            out[oi++] = (v and 0xFF).toByte()
            out[oi++] = ((v shr 8) and 0xFF).toByte()
            t += step
        }
        // Rebase onto the next buffer and remember the last input sample.
        t -= mono.size
        prev = mono[mono.size - 1]
        samplesOut += oi / 2
        return out.copyOf(oi)
    }

    override fun close() {
        // Each release runs on its own, so one throwing call does not skip the rest.
        runCatching { codec.stop() }
        runCatching { codec.release() }
        runCatching { extractor.release() }
    }

    companion object {
        /** Output sample rate in Hz. */
        const val RATE = 16000
    }
}
