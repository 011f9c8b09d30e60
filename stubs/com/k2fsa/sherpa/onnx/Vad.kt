// Stand-in for the voice activity detector of sherpa-onnx (com.k2fsa.sherpa.onnx, Silero VAD through
// a native library), which no registry serves. Only the members the app calls. Speech is found by
// signal level instead of by the Silero model; the model file must still exist.
package com.k2fsa.sherpa.onnx

import android.content.res.AssetManager
import java.io.File
import kotlin.math.sqrt

data class SileroVadModelConfig(
    val model: String,
    val threshold: Float,
    val minSilenceDuration: Float,
    val minSpeechDuration: Float,
    val windowSize: Int,
    val maxSpeechDuration: Float,
)

data class VadModelConfig(
    val sileroVadModelConfig: SileroVadModelConfig,
    val sampleRate: Int,
    val numThreads: Int,
    val provider: String,
)

/** One span of speech: [start] counts samples since the detector began. */
class SpeechSegment(val start: Int, val samples: FloatArray)

/**
 * A window is speech when its RMS level reaches [LEVEL]. A span closes after
 * `minSilenceDuration` of quiet or at `maxSpeechDuration`; spans shorter than
 * `minSpeechDuration` are dropped. Finished spans wait in a queue for [front]/[pop].
 */
class Vad(config: VadModelConfig, assetManager: AssetManager? = null) {
    private val silero = config.sileroVadModelConfig
    private val rate = config.sampleRate
    private val segments = ArrayDeque<SpeechSegment>()
    private var seen = 0
    private var spanStart = -1
    private var span = FloatArray(0)
    private var size = 0
    private var quiet = 0

    init {
        require(File(silero.model).isFile) { "VAD model not found: ${silero.model}" }
    }

    fun acceptWaveform(samples: FloatArray) {
        var sum = 0.0
        for (s in samples) sum += s * s
        val loud = samples.isNotEmpty() && sqrt(sum / samples.size) >= LEVEL
        if (loud) {
            if (spanStart < 0) spanStart = seen
            add(samples)
            quiet = 0
            if (size >= silero.maxSpeechDuration * rate) close()
        } else if (spanStart >= 0) {
            add(samples)
            quiet += samples.size
            if (quiet >= silero.minSilenceDuration * rate) close()
        }
        seen += samples.size
    }

    fun empty(): Boolean = segments.isEmpty()

    fun front(): SpeechSegment = segments.first()

    fun pop() {
        segments.removeFirst()
    }

    /** Closes a span still open at the end of the audio. */
    fun flush() {
        if (spanStart >= 0) close()
    }

    fun release() {
        segments.clear()
    }

    private fun add(samples: FloatArray) {
        if (size + samples.size > span.size) span = span.copyOf(maxOf(2 * span.size, size + samples.size))
        samples.copyInto(span, size)
        size += samples.size
    }

    private fun close() {
        val speech = span.copyOf(size - quiet)
        if (speech.size >= silero.minSpeechDuration * rate) segments.addLast(SpeechSegment(spanStart, speech))
        spanStart = -1
        size = 0
        quiet = 0
    }

    private companion object {
        /** About -34 dBFS. */
        const val LEVEL = 0.02
    }
}
