/*
 * Tracks whether the on-device model can run, drives its download, and runs one text completion at
 * a time through a lazily created GenerativeModel client. check() maps the model's numeric status
 * to a Status and publishes it on the status StateFlow. download() runs in the class's own scope,
 * streams progress into that flow and calls check() once the download completes. generate() only
 * answers while the status is Ready, so callers need check() (and download() when Downloadable)
 * first. Failures become Status values through explain() or, during generation, TooLarge or
 * AiUnavailable exceptions.
 */
package com.cyrora.prism.data.ai

import android.util.Log
import com.google.mlkit.genai.common.DownloadStatus
import com.google.mlkit.genai.common.GenAiException
import com.google.mlkit.genai.prompt.Generation
import com.google.mlkit.genai.prompt.GenerativeModel
import com.google.mlkit.genai.prompt.TextPart
import com.google.mlkit.genai.prompt.generateContentRequest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Wraps the on-device Gemini Nano model: availability, model download and
 * single text completions.
 */
@Singleton
class OnDeviceAi @Inject constructor() {

    /**
     * Published states: Downloading carries the bytes downloaded so far, and Ready carries the
     * base model name, or null when it couldn't be read.
     */
    sealed interface Status {
        data object Checking : Status
        data object Downloadable : Status
        data class Downloading(val bytes: Long) : Status
        data class Ready(val model: String?) : Status
        data class Failed(val message: String) : Status
        data class Unsupported(val reason: String) : Status
    }

    class TooLarge : Exception("Request too large")
    class AiUnavailable(val code: Int, cause: Throwable) :
        Exception("Gemini Nano unavailable ($code)", cause)

    /**
     * SupervisorJob keeps a failed download coroutine from cancelling the scope, so a later
     * download() call can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val _status = MutableStateFlow<Status>(Status.Checking)
    val status: StateFlow<Status> = _status.asStateFlow()
    /**
     * Read inside generate() to refuse work until the model is Ready.
     */
    val ready: Boolean get() = _status.value is Status.Ready

    private var client: GenerativeModel? = null
    /**
     * Created on first use and reused by every later call.
     */
    private val model: GenerativeModel
        get() = client ?: Generation.getClient().also { client = it }

    /**
     * Cached result of tokenLimit(); null until its first call.
     */
    private var limit: Int? = null
    private var downloadJob: Job? = null

    /** One generation at a time. */
    private val lock = Mutex()

    suspend fun check(): Status {
        // While a live download is reporting progress, re-querying the model would overwrite the
        // byte count, so the current Downloading value is returned unchanged.
        if (_status.value is Status.Downloading && downloadJob?.isActive == true) {
            return _status.value
        }

        val next = try {
            // 0 unavailable, 1 downloadable, 2 downloading, 3 available
            when (val code = model.checkStatus()) {
                // A failure reading the model name doesn't block readiness; the result is
                // Ready(null).
                3 ->
                    Status.Ready(
                        runCatching { model.getBaseModelName() }.getOrNull(),
                    )
                1 -> Status.Downloadable
                2 -> Status.Downloading(0L)
                0 ->
                    Status.Unsupported("This phone doesn't offer Gemini Nano")
                else -> Status.Unsupported("Unknown status $code")
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the calling coroutine stops instead of being reported as
            // a Failed status.
            throw e
        } catch (e: Throwable) {
            Log.w(TAG, "Status check failed", e)
            explain(e)
        }

        // Every outcome, including failures mapped by explain(), replaces the published status.
        _status.value = next
        Log.i(TAG, "Gemini Nano: $next")
        return next
    }

    /** Starts the model download unless one is already running. */
    fun download() {
        // Repeated calls while a download is active do nothing, so parallel downloads never start.
        if (downloadJob?.isActive == true) return
        downloadJob = scope.launch {
            // Published before the flow emits anything, so observers leave Downloadable at once.
            _status.value = Status.Downloading(0)
            try {
                model.download().collect { state ->
                    when (state) {
                        is DownloadStatus.DownloadStarted ->
                            _status.value = Status.Downloading(0)
                        is DownloadStatus.DownloadProgress ->
                            _status.value = Status.Downloading(state.totalBytesDownloaded)
                        is DownloadStatus.DownloadCompleted -> {
                            // Leave Downloading first so check() reads the model's status.
                            _status.value = Status.Checking
                            check()
                        }
                        is DownloadStatus.DownloadFailed ->
                            _status.value = Status.Failed(state.e.message ?: "Download failed")
                    }
                }
            } catch (e: CancellationException) {
                return@launch
            } catch (e: Throwable) {
                Log.w(TAG, "Download failed", e)
                // Exceptions thrown by the flow itself go through explain(), so known error codes
                // give specific messages.
                _status.value = explain(e)
            }
        }
    }

    /** Cached after the first call; falls back to 4000 when the model can't tell. */
    suspend fun tokenLimit(): Int {
        limit?.let { return it }
        // Example: if getTokenLimit throws or returns null, 4000 is stored and every later call
        // returns 4000 without asking the model again.
        val value = runCatching { model.getTokenLimit() }.getOrNull() ?: 4000
        limit = value
        return value
    }

    /**
     * One completion, or null when the model isn't ready, answers blank, or
     * fails with an error that isn't reported to the caller.
     */
    @Throws(AiUnavailable::class)
    suspend fun generate(
        prompt: String,
        maxOutputTokens: Int = 256,
        temperature: Float = 0.2f,
    ): String? = lock.withLock {
        // Checked under the lock, so a call queued behind another sees the status as it stands
        // when its turn comes.
        if (!ready) return null

        val started = System.currentTimeMillis()
        try {
            val response = model.generateContent(
                generateContentRequest(TextPart(prompt)) {
                    this.temperature = temperature
                    this.maxOutputTokens = maxOutputTokens
                    // topK is fixed; only temperature and output length vary per call.
                    this.topK = 16
                },
            )
            // Only the first candidate is used, trimmed before the blank check below.
            val text = response.candidates.firstOrNull()?.text?.trim()
            Log.d(
                TAG,
                "Generated ${text?.length ?: 0} chars from ${prompt.length} in " +
                    "${System.currentTimeMillis() - started} ms",
            )
            text?.takeIf { it.isNotBlank() }
        } catch (e: GenAiException) {
            Log.w(TAG, "Generation failed (${e.errorCode})", e)
            // Code 12 becomes TooLarge, codes 8, 9, 27 and 30 become AiUnavailable, and any other
            // GenAiException yields null; errors that aren't GenAiException propagate unchanged.
            when (e.errorCode) {
                12 -> throw TooLarge()
                // The model can't serve right now; let the caller stop instead
                // of retrying every request.
                8,
                9,
                27,
                30,
                -> throw AiUnavailable(e.errorCode, e)
                else -> null
            }
        }
    }

    /**
     * Errors that aren't GenAiException have a null code and fall to the else branch, which uses
     * the message or, when there is none, the class's simple name.
     */
    private fun explain(e: Throwable): Status = when ((e as? GenAiException)?.errorCode) {
        16, -101 ->
            Status.Unsupported("This phone doesn't offer Gemini Nano")
        604 ->
            Status.Failed("Needs a system update (AICore)")
        501 ->
            Status.Failed("Not enough free space for the model")
        else -> Status.Failed(e.message ?: e.javaClass.simpleName)
    }

    private companion object {
        const val TAG = "OnDeviceAi"
    }
}
