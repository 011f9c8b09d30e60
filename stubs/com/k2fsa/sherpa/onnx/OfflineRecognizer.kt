// Stand-in for the offline recognizer of sherpa-onnx (com.k2fsa.sherpa.onnx, an ONNX transducer run
// through a native library), which no registry serves. Only the members the app calls. It checks
// that the model files exist and answers each stream with one placeholder token that says how long
// the speech was, timed at the start of the stream.
package com.k2fsa.sherpa.onnx

import java.io.File
import java.util.Locale

data class FeatureConfig(val sampleRate: Int, val featureDim: Int)

data class OfflineTransducerModelConfig(val encoder: String, val decoder: String, val joiner: String)

data class OfflineModelConfig(
    val transducer: OfflineTransducerModelConfig,
    val tokens: String,
    val numThreads: Int,
    val provider: String,
    val modelType: String,
)

data class OfflineRecognizerConfig(
    val featConfig: FeatureConfig,
    val modelConfig: OfflineModelConfig,
    val decodingMethod: String,
)

/** [timestamps] are each token's start, in seconds from the start of the stream. */
class OfflineRecognizerResult(val text: String, val tokens: Array<String>, val timestamps: FloatArray)

class OfflineStream {
    internal var samples = FloatArray(0)
    internal var sampleRate = 0
    internal var result: OfflineRecognizerResult? = null

    fun acceptWaveform(samples: FloatArray, sampleRate: Int) {
        this.samples += samples
        this.sampleRate = sampleRate
    }

    fun release() {
        samples = FloatArray(0)
    }
}

class OfflineRecognizer(config: OfflineRecognizerConfig) {
    init {
        val m = config.modelConfig
        listOf(m.transducer.encoder, m.transducer.decoder, m.transducer.joiner, m.tokens).forEach {
            require(File(it).isFile) { "Model file not found: $it" }
        }
    }

    fun createStream(): OfflineStream = OfflineStream()

    fun decode(stream: OfflineStream) {
        val seconds = if (stream.sampleRate > 0) stream.samples.size.toFloat() / stream.sampleRate else 0f
        val token = if (seconds > 0f) String.format(Locale.ROOT, "\u2581[speech %.1f s]", seconds) else ""
        stream.result =
            if (token.isEmpty()) OfflineRecognizerResult("", emptyArray(), FloatArray(0))
            else OfflineRecognizerResult(token.replace('\u2581', ' '), arrayOf(token), floatArrayOf(0f))
    }

    fun getResult(stream: OfflineStream): OfflineRecognizerResult =
        stream.result ?: OfflineRecognizerResult("", emptyArray(), FloatArray(0))

    fun release() {}
}
