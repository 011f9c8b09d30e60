/*
 * Runs on-device speech recognition over an episode's downloaded audio and turns it into timed
 * transcript lines, while also tracking which recognition model is installed or being downloaded.
 * Model and download state lives in one StateFlow that the download callbacks update and readers
 * observe. A model counts as installed on disk when it has its ready marker and the shared VAD
 * file exists. transcribe() takes a mutex, decodes PCM chunks into floats and feeds fixed windows
 * to the VAD; drain() then hands each finished speech span to recognize(), which splits it into
 * sentence lines timed by token start times. Partial results are checkpointed through the
 * repository, so a cancelled run can resume from the last saved end time.
 */
package com.cyrora.prism.data.transcript.engine

import android.content.Context
import android.util.Log
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.transcript.PcmStream
import com.cyrora.prism.data.transcript.TranscriptLine
import com.cyrora.prism.data.transcript.TranscriptParsers
import com.cyrora.prism.data.transcript.TranscriptRepository
import com.cyrora.prism.data.transcript.TranscriptSource
import com.k2fsa.sherpa.onnx.FeatureConfig
import com.k2fsa.sherpa.onnx.OfflineModelConfig
import com.k2fsa.sherpa.onnx.OfflineRecognizer
import com.k2fsa.sherpa.onnx.OfflineRecognizerConfig
import com.k2fsa.sherpa.onnx.OfflineTransducerModelConfig
import com.k2fsa.sherpa.onnx.SileroVadModelConfig
import com.k2fsa.sherpa.onnx.Vad
import com.k2fsa.sherpa.onnx.VadModelConfig
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Offline speech recognition for episodes that ship without a transcript.
 *
 * Model: NVIDIA Parakeet TDT, offered in two sizes.
 *
 * Pipeline: 16 kHz mono PCM from the downloaded audio, Silero VAD finds the
 * speech, each speech span is recognized, and timestamps come from the
 * recognizer's own token times.
 *
 * Everything here runs off the main thread. Only one episode is ever being
 * transcribed at a time; callers queue behind the mutex.
 */
@Singleton
class SpeechEngine @Inject constructor(
    @ApplicationContext private val context: Context,
    private val db: PrismDatabase,
    internal val transcripts: TranscriptRepository,
) {
    /**
     * Each entry ties its UI labels to the folder under root where its files live and to the
     * remote files needed to fill that folder.
     */
    enum class Model(
        val label: String,
        val detail: String,
        val sizeLabel: String,
        val folder: String,
        val files: List<Remote>,
    ) {
        /**
         * One archive holds the four files that recognizerFor reads from the model folder, and
         * inArchive lists them.
         */
        STANDARD(
            label = "Standard",
            detail = "Parakeet 110M. Fast: an hour-long episode in a few minutes.",
            sizeLabel = "110 MB",
            folder = "parakeet-110m-tdt",
            files =
                listOf(
                    Remote(
                        "$GITHUB/sherpa-onnx-nemo-parakeet_tdt_transducer_110m-en-36000-int8.tar.bz2",
                        "model.tar.bz2",
                        108_000_000,
                        inArchive = listOf("encoder.int8.onnx", "decoder.int8.onnx", "joiner.int8.onnx", "tokens.txt"),
                    ),
                ),
        ),
        /**
         * Fetched as the four loose files that recognizerFor expects, each saved under the name it
         * is later read by.
         */
        ACCURATE(
            label = "Most accurate",
            detail = "Parakeet 0.6B v2. Gets names and fast talk right more often; about 3 times slower.",
            sizeLabel = "660 MB",
            folder = "parakeet-0.6b-v2",
            files =
                listOf(
                    Remote("$HF/encoder.int8.onnx", "encoder.int8.onnx", 652_282_309),
                    Remote("$HF/decoder.int8.onnx", "decoder.int8.onnx", 7_257_753),
                    Remote("$HF/joiner.int8.onnx", "joiner.int8.onnx", 1_739_080),
                    Remote("$HF/tokens.txt", "tokens.txt", 9_384),
                ),
        ),
        ;

        /**
         * Download size including the shared VAD model. For STANDARD it is 108,000,000 + 630,000 =
         * 108,630,000 bytes. For ACCURATE the four files sum to 661,288,526, plus 630,000 gives
         * 661,918,526.
         */
        val totalBytes: Long get() = files.sumOf { it.bytes } + VAD.bytes
    }

    /**
     * url is where to fetch from, name is the local file name, and bytes is the expected size
     * summed by totalBytes. inArchive is left empty by the entries fetched as plain files.
     */
    data class Remote(
        val url: String,
        val name: String,
        val bytes: Long,
        val inArchive: List<String> = emptyList(),
    )

    /**
     * downloading and working are null when idle, and the progress values are fractions from 0 to
     * 1. Any progress, queue or success update clears downloadError.
     */
    data class State(
        /** Installed model, if any. */
        val installed: Model? = null,
        val downloading: Model? = null,
        val downloadProgress: Float = 0f,
        val downloadError: String? = null,
        /** Episode currently being transcribed. */
        val working: String? = null,
        val workingProgress: Float = 0f,
    )

    /**
     * Skipped means nothing was attempted: no model, an unknown episode, or audio not fully on
     * disk. Failed carries a message for a run that started but produced no transcript.
     */
    sealed interface Outcome {
        data object Done : Outcome

        data object Skipped : Outcome

        data class Failed(
            val message: String,
        ) : Outcome
    }

    /**
     * Installed state is read from disk once, at construction. After that, only the download
     * callbacks and delete() change it.
     */
    private val _state = MutableStateFlow(State(installed = readInstalled()))
    val state: StateFlow<State> = _state.asStateFlow()

    val installed: Model? get() = _state.value.installed

    /**
     * mkdirs runs on every access, so callers can write into root without creating it first.
     */
    internal val root: File get() = File(context.filesDir, "speech").apply { mkdirs() }

    internal fun dir(model: Model): File = File(root, model.folder)

    /**
     * The VAD model sits directly in root beside the model folders. onDownloaded's cleanup deletes
     * only directories, so this file survives a model switch.
     */
    internal val vadFile: File get() = File(root, VAD.name)

    /**
     * If several models qualify, the first in enum order wins, so STANDARD is preferred over
     * ACCURATE.
     */
    private fun readInstalled(): Model? =
        Model.entries.firstOrNull {
            File(dir(it), READY).exists() && vadFile.exists()
        }

    // --- model lifecycle --------------------------------------------------------

    internal fun onDownloadProgress(
        model: Model,
        progress: Float,
    ) {
        // Each progress tick also marks the model as downloading and clears any earlier error.
        _state.update { it.copy(downloading = model, downloadProgress = progress, downloadError = null) }
    }

    /**
     * Sets installed without checking the ready marker, so it should only run once the model's
     * files are in place; otherwise readInstalled would disagree on the next start.
     */
    internal fun onDownloaded(model: Model) {
        // One model installed at a time: switching replaces the other one.
        root.listFiles().orEmpty().filter { it.isDirectory && it.name != model.folder }.forEach {
            it.deleteRecursively()
        }
        _state.update { it.copy(installed = model, downloading = null, downloadProgress = 0f, downloadError = null) }
    }

    fun onDownloadFailed(
        model: Model,
        message: String?,
    ) {
        // Clears downloading but leaves downloadProgress and the installed model as they were. A
        // null message falls back to a generic text.
        _state.update { it.copy(downloading = null, downloadError = message ?: "Download failed") }
    }

    fun onDownloadQueued(model: Model) {
        _state.update { it.copy(downloading = model, downloadProgress = 0f, downloadError = null) }
    }

    /**
     * Removes both model folders and the VAD file, then resets state to defaults, so no model is
     * installed.
     */
    fun delete() {
        root.deleteRecursively()
        _state.value = State()
    }

    // --- recognition ------------------------------------------------------------

    // One recognizer is kept and reused across episodes as long as the model
    // stays the same. The mutex lets only one transcription run at a time.
    private val running = Mutex()
    /**
     * recognizer and recognizerModel change only while running is held, through recognizerFor and
     * releaseLocked.
     */
    private var recognizer: OfflineRecognizer? = null
    private var recognizerModel: Model? = null

    suspend fun release() =
        running.withLock {
            // Takes the lock so the recognizer is not freed while a transcription is using it.
            releaseLocked()
        }

    private fun releaseLocked() {
        recognizer?.release()
        recognizer = null
        recognizerModel = null
    }

    /**
     * Must be called with running held. It returns the cached recognizer when the model matches.
     * Otherwise it frees the old native recognizer first, then builds a new one from the model
     * folder's four files.
     */
    private fun recognizerFor(model: Model): OfflineRecognizer {
        recognizer?.let { if (recognizerModel == model) return it }
        releaseLocked()
        val d = dir(model)
        // Clamped to between 2 and 4 threads: 8 cores give 4, and a single core gives 2.
        val threads = Runtime.getRuntime().availableProcessors().coerceIn(2, 4)
        return OfflineRecognizer(
            config =
                OfflineRecognizerConfig(
                    featConfig = FeatureConfig(sampleRate = 16_000, featureDim = 80),
                    modelConfig =
                        OfflineModelConfig(
                            transducer =
                                OfflineTransducerModelConfig(
                                    encoder = File(d, "encoder.int8.onnx").path,
                                    decoder = File(d, "decoder.int8.onnx").path,
                                    joiner = File(d, "joiner.int8.onnx").path,
                                ),
                            tokens = File(d, "tokens.txt").path,
                            numThreads = threads,
                            provider = "cpu",
                            modelType = "nemo_transducer",
                        ),
                    decodingMethod = "greedy_search",
                ),
        ).also {
            recognizer = it
            recognizerModel = model
        }
    }

    /**
     * A fresh VAD is built per episode, so its sample count starts at zero at the episode's resume
     * point. transcribeLocked releases it in its finally block.
     */
    private fun createVad(): Vad =
        Vad(
            config =
                VadModelConfig(
                    sileroVadModelConfig =
                        SileroVadModelConfig(
                            model = vadFile.path,
                            threshold = 0.45f,
                            minSilenceDuration = 0.35f,
                            minSpeechDuration = 0.25f,
                            windowSize = VAD_WINDOW,
                            maxSpeechDuration = 20f,
                        ),
                    sampleRate = 16_000,
                    numThreads = 1,
                    provider = "cpu",
                ),
            assetManager = null,
        )

    /**
     * Transcribe [episodeId]'s downloaded audio. Resumable: a partially written
     * transcript on disk is extended, not redone. Cooperative with cancellation.
     */
    suspend fun transcribe(
        episodeId: String,
        /**
         * Called about every 45 s of audio with the lines finished so far, so
         * what's already been heard can be shown while the rest is still being
         * recognized.
         */
        onLines: (suspend (List<TranscriptLine>) -> Unit)? = null,
    ): Outcome = running.withLock { transcribeLocked(episodeId, onLines) }

    /**
     * Runs on the Default dispatcher while the caller holds running.
     */
    private suspend fun transcribeLocked(
        episodeId: String,
        onLines: (suspend (List<TranscriptLine>) -> Unit)?,
    ): Outcome =
        withContext(Dispatchers.Default) {
            val model = installed ?: return@withContext Outcome.Skipped
            val audio = db.episodes().get(episodeId) ?: return@withContext Outcome.Skipped
            val file = audio.localPath
            // Download state 3: the audio is fully downloaded.
            if (audio.downloadState != 3 || file == null || !File(file).exists()) {
                return@withContext Outcome.Skipped
            }
            val source = audio.downloadSource
            val partial = transcripts.readPartial(episodeId, source)
            // Resume from a saved partial transcript, if there is one.
            val lines = (partial?.lines ?: emptyList()).toMutableList()
            // nextMs is where the saved lines stop. The PCM stream starts there, and every new
            // timestamp is offset by it.
            val startedMs = partial?.nextMs ?: 0L
            val started = System.currentTimeMillis()
            // Called here under the running lock that recognizerFor requires.
            val asr = recognizerFor(model)
            val vad = createVad()
            // Both throttles count from the resume point, so the first live update comes 45 s of
            // audio after it and the first checkpoint 120 s after it.
            var liveAt = startedMs
            var saveAt = startedMs
            _state.update { it.copy(working = episodeId, workingProgress = 0f) }
            try {
                // If the stream reports no duration, the episode's stored length is used instead;
                // if both are zero, progress is never updated.
                PcmStream(file, startedMs).use { stream ->
                    val totalMs = stream.durationMs.takeIf { it > 0 } ?: (audio.durationSec * 1000L)
                    // carry holds the samples from the previous chunk that did not fill a whole
                    // VAD window.
                    var carry = FloatArray(0)
                    while (true) {
                        coroutineContext.ensureActive()
                        val chunk = stream.next() ?: break
                        val floats = toFloats(chunk)
                        val input = if (carry.isEmpty()) floats else carry + floats
                        // VAD wants fixed-size windows; keep the remainder for the next chunk.
                        val whole = (input.size / VAD_WINDOW) * VAD_WINDOW
                        // Example: 100 carried samples plus 1,000 new ones give 1,100. Two windows
                        // of 512 (1,024 samples) are fed, and the remaining 76 are carried over.
                        var offset = 0
                        while (offset < whole) {
                            vad.acceptWaveform(input.copyOfRange(offset, offset + VAD_WINDOW))
                            offset += VAD_WINDOW
                        }
                        carry = input.copyOfRange(whole, input.size)
                        // Spans the VAD has closed are recognized right away. Their times are
                        // based at startedMs because the VAD counts samples from the resume point.
                        drain(vad, lines, asr, startedMs)

                        val posMs = stream.positionMs
                        if (totalMs > 0) {
                            // Progress is capped at 0.99, so 1 is never shown while work remains;
                            // the finally block resets it to 0.
                            _state.update {
                                it.copy(
                                    workingProgress = (posMs.toFloat() / totalMs).coerceIn(0f, 0.99f),
                                )
                            }
                        }
                        // Live updates need a listener and at least one line. toList passes a
                        // copy, so later appends don't change what the caller holds.
                        if (onLines != null && posMs - liveAt > LIVE_EVERY_MS && lines.isNotEmpty()) {
                            liveAt = posMs
                            onLines(lines.toList())
                        }
                        // Checkpoint periodically so a cancel doesn't lose the work done so far.
                        if (posMs - saveAt > SAVE_EVERY_MS && lines.isNotEmpty()) {
                            saveAt = posMs
                            // The checkpoint resumes at the last line's end, so any audio
                            // recognized after it is heard again on resume.
                            transcripts.writePartial(episodeId, source, lines, lines.last().endMs)
                        }
                    }
                    // flush closes a speech span still open at the end of the audio, so its last
                    // words are drained too.
                    vad.flush()
                    drain(vad, lines, asr, startedMs)
                    // Uses whole seconds by integer division. For example, 3,600 s of audio in 600
                    // s of wall time logs 6x; under one second of wall time logs audioSec as the
                    // speed.
                    val audioSec = (stream.positionMs - startedMs) / 1000
                    val wallSec = (System.currentTimeMillis() - started) / 1000
                    val speedX = if (wallSec > 0) audioSec / wallSec else audioSec
                    Log.i(TAG, "$episodeId: $audioSec s of audio in $wallSec s with ${model.name} (${speedX}x)")
                }
                // Fails only when there are no lines at all, neither resumed nor new.
                if (lines.isEmpty()) return@withContext Outcome.Failed("No speech found")
                // Resumed and new lines are tidied together and saved as one engine transcript.
                transcripts.saveGenerated(episodeId, source, TranscriptParsers.tidy(lines), TranscriptSource.ENGINE)
                Outcome.Done
            } catch (e: CancellationException) {
                // Save what has been recognized before honoring the cancel.
                withContext(NonCancellable) { writePartialBlock(lines, this@SpeechEngine, episodeId, source) }
                // Rethrown, so the cancel still propagates after the save.
                throw e
            } catch (e: Throwable) {
                Log.w(TAG, "$episodeId failed", e)
                // Any other error becomes Failed, with its message or, if it has none, the
                // exception's class name.
                Outcome.Failed(e.message ?: e.javaClass.simpleName)
            } finally {
                // Runs on every exit path. Only the per-episode VAD is released; the recognizer is
                // kept for reuse.
                vad.release()
                _state.update { it.copy(working = null, workingProgress = 0f) }
            }
        }

    /** Recognize every speech span VAD has finished, then discard them. */
    private fun drain(
        vad: Vad,
        lines: MutableList<TranscriptLine>,
        asr: OfflineRecognizer,
        baseMs: Long,
    ) {
        // The queue holds only spans the VAD has finished, so a span still in progress waits for
        // the next chunk or for flush.
        while (!vad.empty()) {
            val segment = vad.front()
            // segment.start is a sample index at 16 kHz, so 32,000 samples means 2,000 ms after
            // baseMs.
            val offsetMs = baseMs + segment.start * 1000L / 16_000
            lines.addAll(recognize(asr, segment.samples, offsetMs))
            vad.pop()
        }
    }

    /**
     * Transcribe one speech span into display lines split at sentence ends, with
     * timestamps taken from the recognizer's per-token start times (a token ends
     * where the next one starts, so the last token of a span borrows the span's
     * end as its own).
     */
    private fun recognize(
        asr: OfflineRecognizer,
        samples: FloatArray,
        atMs: Long,
    ): List<TranscriptLine> {
        val stream = asr.createStream()
        try {
            stream.acceptWaveform(samples, 16_000)
            asr.decode(stream)
            val result = asr.getResult(stream)
            // At 16 kHz, 48,000 samples give a 3,000 ms span, so spanEnd = atMs + 3000.
            val spanEnd = atMs + samples.size * 1000L / 16_000
            val text = result.text.trim()
            if (text.isEmpty()) return emptyList()
            val tokens = result.tokens
            val starts = result.timestamps
            // Without exactly one start time per token, the whole span becomes a single line.
            if (tokens.isEmpty() || starts.size != tokens.size) {
                return listOf(TranscriptLine(atMs, spanEnd, text))
            }

            val lines = mutableListOf<TranscriptLine>()
            val pending = StringBuilder()
            var lineStart = atMs + (starts[0] * 1000f).toLong()
            for (i in tokens.indices) {
                // The word-start marker becomes a space, so appending tokens rebuilds spaced
                // words.
                val token = tokens[i].replace('\u2581', ' ')
                // A new line takes its start from its first token. starts holds seconds from the
                // span's beginning.
                if (pending.isEmpty()) lineStart = atMs + (starts[i] * 1000f).toLong()
                pending.append(token)
                // A token ends where the next one starts; the last token uses spanEnd.
                val end = if (i + 1 < starts.size) atMs + (starts[i + 1] * 1000f).toLong() else spanEnd
                // A line closes only at sentence punctuation and only when it is longer than 2,500
                // ms. A sentence ending 1,800 ms after its line began keeps accumulating into the
                // next sentence.
                if (token.trimEnd().let { it.endsWith('.') || it.endsWith('?') || it.endsWith('!') } &&
                    end - lineStart > MIN_LINE_MS
                ) {
                    lines.add(TranscriptLine(lineStart, end, pending.toString().trim()))
                    pending.clear()
                }
            }
            // Text left after the last break, such as a final sentence under the minimum, becomes
            // a line ending at spanEnd.
            if (pending.isNotBlank()) {
                lines.add(TranscriptLine(lineStart, spanEnd, pending.toString().trim()))
            }
            return lines.filter { it.text.isNotEmpty() }
        } finally {
            // Released in finally, so the early returns free the stream too.
            stream.release()
        }
    }

    /** 16-bit little-endian PCM to the [-1, 1] floats the engine takes. */
    private fun toFloats(bytes: ByteArray): FloatArray =
        FloatArray(bytes.size / 2) { i ->
            val lo = bytes[2 * i].toInt() and 0xFF
            // hi keeps the sign of the high byte. Bytes 0x00,0x80 give -32768, which is -1.0, and
            // 0xFF,0x7F give 32767, just under 1.0. A trailing odd byte is ignored.
            val hi = bytes[2 * i + 1].toInt() shl 8
            (lo or hi) / 32768f
        }

    companion object {
        private const val TAG = "SpeechEngine"
        /**
         * Samples per VAD window; at 16 kHz each window is 32 ms.
         */
        private const val VAD_WINDOW = 512
        /**
         * Minimum line length before a sentence end may close a line in recognize.
         */
        private const val MIN_LINE_MS = 2500L
        /**
         * Both intervals are measured in audio time, not wall time.
         */
        private const val LIVE_EVERY_MS = 45_000L
        private const val SAVE_EVERY_MS = 120_000L

        private const val READY = "ready"
        const val READY_FILE = "ready"
        private const val GITHUB = "https://github.com/k2-fsa/sherpa-onnx/releases/download/asr-models"
        private const val HF = "https://huggingface.co/csukuangfj/sherpa-onnx-nemo-parakeet-tdt-0.6b-v2-int8/resolve/main"
        /**
         * The VAD model shared by both Models; its bytes are counted in every totalBytes.
         */
        internal val VAD =
            Remote(
                "$GITHUB/silero_vad.onnx",
                "silero_vad.onnx",
                630_000,
            )
    }
}
