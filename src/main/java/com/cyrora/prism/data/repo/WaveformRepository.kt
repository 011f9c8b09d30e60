package com.cyrora.prism.data.repo

import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.util.Log
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.db.WaveformEntity
import com.cyrora.prism.data.db.WaveformLevels
import java.io.IOException
import java.nio.ByteOrder
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Stores each episode's waveform. Two sources fill it:
 *
 *   1. [decode] reads the audio file and writes a complete row.
 *   2. [record] builds a LIVE row from the levels reported during playback.
 *
 * Levels are stored as one byte per bin.
 */
@Singleton
class WaveformRepository @Inject constructor(private val db: PrismDatabase) {

    /** Emits the decoded row and the LIVE row of an episode together. */
    fun observe(episodeId: String): Flow<Pair<WaveformEntity?, WaveformEntity?>> =
        combine(db.waveforms().observe(episodeId), db.waveforms().observe(liveKey(episodeId))) { d, l -> d to l }

    // --- 1. File decode ---------------------------------------------------------------

    /**
     * Decodes the file at `path`. [stopped] is polled so the work can end early.
     *
     * [decodeSampled] seeks to a few points per bin instead of decoding everything; when it
     * fails or does not apply, [decodeFile] decodes the whole file.
     */
    suspend fun decode(episodeId: String, path: String, source: String, stopped: () -> Boolean): Boolean {
        return withContext(Dispatchers.IO) {
            val started = System.currentTimeMillis()
            val fast = runCatching { decodeSampled(path, stopped) }
                .onFailure { Log.w(TAG, "Sampled decode failed for $episodeId", it) }
                .getOrNull()
            // A stop between the two strategies returns false without writing anything, even when
            // the sampled pass produced a result.
            if (stopped()) return@withContext false
            val (levels, durationMs) = fast
                ?: runCatching { decodeFile(path, stopped) }.getOrNull()
                ?: return@withContext false
            Log.i(TAG, "Waveform for $episodeId: ${if (fast != null) "sampled" else "full decode"} " +
                "in ${System.currentTimeMillis() - started} ms")
            // The LIVE row is dropped only when its duration is within 2% of the decoded one.
            recorderLock.withLock {
                db.waveforms().put(
                    WaveformEntity(episodeId, source, durationMs, levels, complete = true, System.currentTimeMillis())
                )
                val live = db.waveforms().get(liveKey(episodeId))
                // durationMs / 50 is 2%. For a 3_600_000 ms decode, a LIVE row between 3_528_000
                // and 3_672_000 ms is deleted, and one outside that range is kept.
                if (live != null && abs(live.durationMs - durationMs) <= durationMs / 50) {
                    db.waveforms().delete(liveKey(episodeId))
                    // The next [record] call then finds the complete row and marks the episode
                    // covered.
                    if (this@WaveformRepository.live?.episodeId == episodeId) this@WaveformRepository.live = null
                }
            }
            true
        }
    }

    /**
     * Measures each bin from a few short windows reached by seeking, instead of decoding
     * the stream between them.
     *
     * @return the shape and the file's duration in ms, or null when this strategy cannot
     * be used or its result is not trusted.
     */
    @Throws(IOException::class)
    private fun decodeSampled(path: String, stopped: () -> Boolean): Pair<ByteArray, Long>? {
        val extractor = MediaExtractor()
        var codec: MediaCodec? = null
        try {
            extractor.setDataSource(path)
            val track = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: return null
            extractor.selectTrack(track)
            val format = extractor.getTrackFormat(track)
            // Without a known duration there is no way to place the seek targets.
            if (!format.containsKey(MediaFormat.KEY_DURATION)) return null
            val totalUs = format.getLong(MediaFormat.KEY_DURATION)
            if (totalUs <= 0) return null
            val mime = format.getString(MediaFormat.KEY_MIME)!!
            codec = MediaCodec.createDecoderByType(mime)
            codec.configure(format, null, null, 0)
            codec.start()

            // Several windows per bin, so a single short window does not decide a bin's level.
            val sums = DoubleArray(192)
            val counts = LongArray(192)
            val info = MediaCodec.BufferInfo()
            var pcmFloat = false

            for (bin in 0 until 192) {
                for (sample in 0 until WINDOWS) {
                    if (stopped()) return null
                    // Each bin gets WINDOWS windows centred in equal slices of it. With totalUs =
                    // 192_000_000 (1 s per bin) and WINDOWS = 4, bin 0 is sampled at 125_000,
                    // 375_000, 625_000 and 875_000 µs.
                    val target = ((bin + (sample + 0.5) / WINDOWS) * totalUs / 192).toLong()
                    extractor.seekTo(target, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                    // A landing far from the target means the container cannot be seeked reliably.
                    val landed = extractor.sampleTime
                    // 15_000_000 µs is 15 s.
                    if (landed < 0 || abs(landed - target) > 15_000_000L) return null
                    // Skip ahead to shortly before the window.
                    val before = target - 60_000
                    // This also stops at the end of the stream, where sampleTime is negative.
                    while (extractor.sampleTime in 0 until before) extractor.advance()
                    codec.flush()
                    val deadline = System.currentTimeMillis() + 3_000
                    // The first non-empty output after a flush is not measured.
                    var first = true
                    var draining = false
                    var windowDone = false
                    while (System.currentTimeMillis() <= deadline) {
                        var fed = false
                        while (!draining) {
                            val input = codec.dequeueInputBuffer(0)
                            if (input < 0) break
                            // Once the extractor is past the 200 ms window, end of stream is
                            // queued instead of more data.
                            val size = if (extractor.sampleTime > target + WINDOW_US) -1
                                else codec.getInputBuffer(input)!!.let { extractor.readSampleData(it, 0) }
                            if (size < 0) {
                                // After end of stream the codec takes no more input until flushed,
                                // so the flush before the next window is what makes it usable
                                // again.
                                codec.queueInputBuffer(input, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                draining = true
                            } else {
                                codec.queueInputBuffer(input, 0, size, extractor.sampleTime, 0)
                                extractor.advance()
                            }
                            fed = true
                        }
                        // It waits 2 ms only when nothing was queued this round, so feeding is not
                        // slowed.
                        val output = codec.dequeueOutputBuffer(info, if (fed) 0 else 2_000)
                        if (output == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            val out = codec.outputFormat
                            pcmFloat = out.containsKey(MediaFormat.KEY_PCM_ENCODING) &&
                                    out.getInteger(MediaFormat.KEY_PCM_ENCODING) == AudioFormat.ENCODING_PCM_FLOAT
                        } else if (output >= 0) {
                            val pts = info.presentationTimeUs
                            // Only output at or after the target counts. This drops the 60 ms
                            // lead-in and the first output after the flush.
                            if (!first && pts >= target && info.size > 0) {
                                val pcm = codec.getOutputBuffer(output)!!.order(ByteOrder.nativeOrder())
                                pcm.position(info.offset); pcm.limit(info.offset + info.size)
                                if (pcmFloat) { val f = pcm.asFloatBuffer(); var i = 0
                                    // Floats are scaled by 32768 to land on the same scale as
                                    // 16-bit samples. Only every second value is read.
                                    while (i < f.limit()) { val s = f[i] * 32768.0; sums[bin] += s * s; counts[bin]++; i += 2 }
                                } else { val sh = pcm.asShortBuffer(); var i = 0
                                    while (i < sh.limit()) { val s = sh[i].toDouble(); sums[bin] += s * s; counts[bin]++; i += 2 }
                                }
                            }
                            if (info.size > 0) first = false
                            codec.releaseOutputBuffer(output, false)
                            // The window is done once an output reaches its end or the end of
                            // stream comes out.
                            if (pts >= target + WINDOW_US || info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                                windowDone = true
                                break
                            }
                        }
                    }
                    // The decoder did not get through the window in time.
                    if (!windowDone) return null
                }
            }
            val levels = ByteArray(192) { i ->
                if (counts[i] == 0L) 0 else WaveformLevels.fromRms(Math.sqrt(sums[i] / counts[i]))
            }
            // Too many empty bins: the sampled shape is not trusted, the full decode is used instead.
            val skipped = levels.count { it == 0.toByte() }
            // 48 of 192 is a quarter of the bins.
            if (skipped > 48) return null
            // Fill empty bins from their neighbours.
            for (i in 1 until 192) if (levels[i] == 0.toByte()) levels[i] = levels[i - 1]
            for (i in 190 downTo 0) if (levels[i] == 0.toByte()) levels[i] = levels[i + 1]
            return levels to (totalUs / 1000)
        } finally {
            // Each call is wrapped so a failed stop or release on the codec still lets the
            // extractor be released.
            runCatching { codec?.stop() }; runCatching { codec?.release() }; extractor.release()
        }
    }

    /** Decodes the whole file, polling [stopped] so it can end early. */
    @Throws(IOException::class)
    private fun decodeFile(path: String, stopped: () -> Boolean): Pair<ByteArray, Long>? {
        val extractor = MediaExtractor()
        var codec: MediaCodec? = null
        try {
            extractor.setDataSource(path)
            val track = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: return null
            extractor.selectTrack(track)
            val format = extractor.getTrackFormat(track)
            // Without a declared duration there is no scale for the bins.
            if (!format.containsKey(MediaFormat.KEY_DURATION)) return null
            val durationUs = format.getLong(MediaFormat.KEY_DURATION)
            if (durationUs <= 0) return null
            val mime = format.getString(MediaFormat.KEY_MIME)!!
            codec = MediaCodec.createDecoderByType(mime)
            codec.configure(format, null, null, 0)
            codec.start()

            val sums = DoubleArray(192)
            val counts = LongArray(192)
            val info = MediaCodec.BufferInfo()
            var inputDone = false
            var outputDone = false
            var pcmFloat = false
            var lastOutputAt = System.currentTimeMillis()

            while (!outputDone) {
                if (stopped()) return null
                var fed = false
                while (!inputDone) {
                    val input = codec.dequeueInputBuffer(0)
                    if (input < 0) break
                    val buffer = codec.getInputBuffer(input)!!
                    val size = extractor.readSampleData(buffer, 0)
                    if (size < 0) {
                        codec.queueInputBuffer(input, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputDone = true
                    } else {
                        codec.queueInputBuffer(input, 0, size, extractor.sampleTime, 0)
                        extractor.advance()
                    }
                    fed = true
                }
                var drained = false
                while (!outputDone) {
                    // It blocks up to 5 ms only on the first try of a round with nothing fed.
                    // Later tries in the same round return at once.
                    val output = codec.dequeueOutputBuffer(info, if (!fed && !drained) 5_000 else 0)
                    when {
                        output == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                            val out = codec.outputFormat
                            pcmFloat = out.containsKey(MediaFormat.KEY_PCM_ENCODING) &&
                                    out.getInteger(MediaFormat.KEY_PCM_ENCODING) == AudioFormat.ENCODING_PCM_FLOAT
                        }
                        output < 0 -> {
                            // No output for too long: give up.
                            if (System.currentTimeMillis() - lastOutputAt > 15_000) return null
                            break
                        }
                        else -> {
                            lastOutputAt = System.currentTimeMillis()
                            if (info.size > 0) {
                                // The bin is pts * 192 / durationUs. With durationUs = 96_000_000
                                // and a pts of 48_000_000, the bin is 96. Output stamped past the
                                // declared duration lands in bin 191.
                                val bin = ((info.presentationTimeUs * 192) / durationUs)
                                    .toInt().coerceIn(0, 191)
                                val pcm = codec.getOutputBuffer(output)!!.order(ByteOrder.nativeOrder())
                                pcm.position(info.offset)
                                pcm.limit(info.offset + info.size)
                                var sum = 0.0; var count = 0
                                if (pcmFloat) {
                                    val floats = pcm.asFloatBuffer()
                                    var i = 0
                                    // Only every fourth value is read. Floats are scaled by 32768
                                    // to match the 16-bit scale.
                                    while (i < floats.limit()) { val s = floats[i] * 32768.0; sum += s * s; count++; i += 4 }
                                } else {
                                    val shorts = pcm.asShortBuffer()
                                    var i = 0
                                    while (i < shorts.limit()) { val s = shorts[i].toDouble(); sum += s * s; count++; i += 4 }
                                }
                                sums[bin] += sum; counts[bin] += count
                            }
                            codec.releaseOutputBuffer(output, false)
                            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) outputDone = true
                            drained = true
                        }
                    }
                }
            }

            val levels = ByteArray(192) { i ->
                if (counts[i] == 0L) 0 else WaveformLevels.fromRms(Math.sqrt(sums[i] / counts[i]))
            }
            // There is only a forward pass here, so empty bins before the first measured one stay
            // 0.
            for (i in 1 until 192) if (levels[i] == 0.toByte()) levels[i] = levels[i - 1]
            return levels to durationUs / 1000
        } finally {
            runCatching { codec?.stop() }
            runCatching { codec?.release() }
            extractor.release()
        }
    }

    // --- 2. Live tap ------------------------------------------------------------------
    // The capture being built up, guarded by one mutex. [covered] remembers the episode and
    // duration that already have a complete decoded row, so later calls return at once.

    private var live: Live? = null
    private var covered: Pair<String, Long>? = null
    private val recorderLock = Mutex()

    /**
     * Sums and counts live only in memory, and the stored row keeps the levels alone.
     */
    private class Live(
        val episodeId: String,
        val durationMs: Long,
        val levels: ByteArray,
        val sums: DoubleArray = DoubleArray(192),
        val counts: IntArray = IntArray(192),
        var dirty: Boolean = false,
        var savedAt: Long = 0,
    )

    /**
     * Adds one level reading at [positionMs]. The first call for a new episode or duration
     * checks whether a complete decoded row already covers it, and otherwise resumes the
     * stored LIVE row when it has the same duration.
     */
    suspend fun record(episodeId: String, durationMs: Long, positionMs: Long, rms: Double) {
        recorderLock.withLock {
            // Once covered, calls for that episode and duration return here without touching the
            // database.
            if (durationMs <= 0 || covered == episodeId to durationMs) return
            val capture = live?.takeIf { it.episodeId == episodeId && it.durationMs == durationMs }
                ?: run {
                    // The previous capture is saved before switching to another episode or
                    // duration.
                    this.live?.let { save(it) }
                    db.waveforms().get(episodeId)?.takeIf { it.complete && it.fits(durationMs) }?.let {
                        covered = episodeId to durationMs
                        this.live = null
                        // This returns from [record], not just from the block.
                        return
                    }
                    val existing = db.waveforms().get(liveKey(episodeId))
                        .takeIf { it != null && it.durationMs == durationMs && it.levels.size == 192 }
                    Live(episodeId, durationMs, existing?.levels?.copyOf() ?: ByteArray(192))
                        .also { this.live = it }
                }
            // With durationMs = 600_000 and positionMs = 300_000, the bin is 96. Positions past
            // the end go to bin 191.
            val bin = ((192 * positionMs) / durationMs).toInt()
                .coerceIn(0, 191)
            // Sums and counts start at zero even for a resumed row, so the first reading in a bin
            // replaces that bin's stored level.
            capture.sums[bin] += rms * rms; capture.counts[bin]++
            capture.levels[bin] = WaveformLevels.fromRms(sqrt(capture.sums[bin] / capture.counts[bin]))
            capture.dirty = true
            // savedAt starts at 0, so a new capture is saved on its first reading and after that
            // at most every 15 s.
            if (System.currentTimeMillis() - capture.savedAt > 15_000) save(capture)
        }
    }

    /** Saves the pending capture, if any. */
    suspend fun flush() = recorderLock.withLock { live?.let { save(it) } }

    private suspend fun save(live: Live) {
        if (!live.dirty) return
        // dirty is cleared before the covered check, so a covered capture is not tried again until
        // another reading arrives.
        live.dirty = false; live.savedAt = System.currentTimeMillis()
        val dao = db.waveforms()
        val durable = dao.get(live.episodeId)?.takeIf { it.complete && it.fits(live.durationMs) }
        if (durable != null) return  // a complete decoded row already covers this episode
        // The whole grid is stored, including bins not yet played.
        dao.put(WaveformEntity(liveKey(live.episodeId), "LIVE", live.durationMs, live.levels.copyOf(), false, live.savedAt))
    }

    companion object {
        private const val TAG = "Waveforms"
        private const val WINDOWS = 4
        private const val WINDOW_US = 200_000L
        /**
         * The LIVE row shares the table under this derived key, next to the decoded row keyed by
         * the bare episode id.
         */
        fun liveKey(episodeId: String) = "$episodeId#live"
    }
}
