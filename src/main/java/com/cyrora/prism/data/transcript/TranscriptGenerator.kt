package com.cyrora.prism.data.transcript

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import androidx.core.content.ContextCompat
import com.cyrora.prism.data.db.DownloadState
import com.cyrora.prism.data.db.PrismDatabase
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Makes transcripts on the phone with Android's own on-device speech recognizer
 * ([TranscriptSource.GENERATED]), for downloaded episodes that have none.
 *
 * The downloaded audio is decoded to 16 kHz mono PCM ([PcmStream]) and fed to the
 * recognizer through a pipe as one segmented session. Each recognized segment is
 * timed by how much audio had been fed when it came back. The lines done so far
 * are kept as a partial transcript, so a cancelled run resumes where it stopped.
 */
@Singleton
class TranscriptGenerator @Inject constructor(
    @ApplicationContext private val context: Context,
    private val db: PrismDatabase,
    private val transcripts: TranscriptRepository,
) {
    // The recognizer is only used from the main thread.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val jobs = ConcurrentHashMap<String, Job>()

    private val _state = MutableStateFlow<Map<String, GenerationState>>(emptyMap())
    /** Episodes being made, and the end state of those made or failed since the app started. */
    val state: StateFlow<Map<String, GenerationState>> = _state.asStateFlow()

    /** Whether the phone can recognize speech on the device. */
    val supported: Boolean get() = SpeechRecognizer.isOnDeviceRecognitionAvailable(context)

    /** The recognizer needs the microphone permission, even when it reads a file. */
    fun hasMicPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED

    /** Starts making [episodeId]'s transcript, unless it is being made already. */
    fun start(episodeId: String) {
        if (jobs[episodeId]?.isActive == true) return
        set(episodeId, GenerationState.PreparingModel)
        jobs[episodeId] = scope.launch {
            val end = try {
                generate(episodeId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "$episodeId failed", e)
                GenerationState.Failed(e.message ?: e.javaClass.simpleName)
            }
            set(episodeId, end)
        }
    }

    /** Stops making [episodeId]'s transcript; what was done is kept for the next start. */
    fun cancel(episodeId: String) {
        jobs.remove(episodeId)?.cancel()
        _state.update { it - episodeId }
    }

    private fun set(episodeId: String, state: GenerationState) {
        _state.update { it + (episodeId to state) }
    }

    private suspend fun generate(id: String): GenerationState {
        val episode = db.episodes().get(id) ?: return GenerationState.Failed("Episode not found")
        val file = episode.localPath
        if (episode.downloadState != DownloadState.DONE || file == null || !File(file).exists()) {
            return GenerationState.Failed("Download the episode first")
        }
        if (!supported) return GenerationState.Failed("This phone can't recognize speech on the device")
        if (!hasMicPermission()) return GenerationState.Failed("Needs the microphone permission")
        val source = episode.downloadSource
        val partial = transcripts.readPartial(id, source)
        val lines = ArrayList(partial?.lines.orEmpty())
        try {
            recognize(id, file, partial?.nextMs ?: 0L, episode.durationSec * 1000L, source, lines)
        } catch (e: CancellationException) {
            withContext(NonCancellable) {
                if (lines.isNotEmpty()) transcripts.writePartial(id, source, lines, lines.last().endMs)
            }
            throw e
        }
        if (lines.isEmpty()) return GenerationState.Failed("No speech found")
        transcripts.saveGenerated(id, source, TranscriptParsers.tidy(lines))
        return GenerationState.Done
    }

    private sealed interface Event {
        data class Segment(val text: String) : Event

        data object End : Event

        data class Error(val code: Int) : Event
    }

    /** One segmented session over the audio from [fromMs]; adds the recognized lines to [lines]. */
    private suspend fun recognize(
        id: String,
        path: String,
        fromMs: Long,
        durationMs: Long,
        source: String,
        lines: MutableList<TranscriptLine>,
    ) = coroutineScope {
        val events = Channel<Event>(Channel.UNLIMITED)
        val fedMs = AtomicLong(fromMs)
        val (readEnd, writeEnd) = ParcelFileDescriptor.createPipe()
        val recognizer = SpeechRecognizer.createOnDeviceSpeechRecognizer(context)
        try {
            recognizer.setRecognitionListener(object : RecognitionListener {
                override fun onSegmentResults(segmentResults: Bundle) {
                    events.trySend(Event.Segment(text(segmentResults)))
                }

                override fun onEndOfSegmentedSession() {
                    events.trySend(Event.End)
                }

                // A recognizer that doesn't segment answers once, at the end.
                override fun onResults(results: Bundle) {
                    events.trySend(Event.Segment(text(results)))
                    events.trySend(Event.End)
                }

                override fun onError(error: Int) {
                    events.trySend(Event.Error(error))
                }

                override fun onReadyForSpeech(params: Bundle?) {}
                override fun onBeginningOfSpeech() {}
                override fun onRmsChanged(rmsdB: Float) {}
                override fun onBufferReceived(buffer: ByteArray?) {}
                override fun onEndOfSpeech() {}
                override fun onPartialResults(partialResults: Bundle?) {}
                override fun onEvent(eventType: Int, params: Bundle?) {}
            })
            recognizer.startListening(
                Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE, readEnd)
                    .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_ENCODING, AudioFormat.ENCODING_PCM_16BIT)
                    .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_CHANNEL_COUNT, 1)
                    .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_SAMPLING_RATE, PcmStream.RATE)
                    .putExtra(RecognizerIntent.EXTRA_SEGMENTED_SESSION, RecognizerIntent.EXTRA_AUDIO_SOURCE),
            )
            // Writes block while the recognizer is behind, so what was fed is about what was heard.
            val feeder = launch(Dispatchers.IO) {
                ParcelFileDescriptor.AutoCloseOutputStream(writeEnd).use { out ->
                    PcmStream(path, fromMs).use { pcm ->
                        while (isActive) {
                            val chunk = pcm.next() ?: break
                            // A closed pipe means the recognizer has stopped listening.
                            if (runCatching { out.write(chunk) }.isFailure) break
                            fedMs.set(pcm.positionMs)
                        }
                    }
                }
            }
            var lastEnd = fromMs
            var savedAt = fromMs
            for (event in events) {
                when (event) {
                    is Event.Segment -> {
                        val end = maxOf(lastEnd, fedMs.get())
                        if (event.text.isNotBlank()) lines += TranscriptLine(lastEnd, end, event.text.trim())
                        lastEnd = end
                        if (durationMs > 0) set(id, GenerationState.Running((end.toFloat() / durationMs).coerceIn(0f, 0.99f)))
                        // Checkpoint so a cancel doesn't lose the work done so far.
                        if (end - savedAt > SAVE_EVERY_MS && lines.isNotEmpty()) {
                            savedAt = end
                            transcripts.writePartial(id, source, lines, lines.last().endMs)
                        }
                    }
                    Event.End -> break
                    // No match or no speech at the end of the audio only means there is nothing more.
                    is Event.Error -> when (event.code) {
                        SpeechRecognizer.ERROR_NO_MATCH, SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> break
                        SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE, SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED ->
                            throw IOException("The phone has no speech model for this language yet")
                        SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> throw IOException("Needs the microphone permission")
                        else -> throw IOException("Speech recognition failed (${event.code})")
                    }
                }
            }
            feeder.cancel()
        } finally {
            recognizer.destroy()
            runCatching { readEnd.close() }
            runCatching { writeEnd.close() }
        }
    }

    private fun text(results: Bundle): String =
        results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull().orEmpty()

    private companion object {
        const val TAG = "TranscriptGenerator"
        const val SAVE_EVERY_MS = 120_000L
    }
}
