package com.cyrora.prism.data.transcript.engine

import android.content.Context
import android.util.Log
import androidx.hilt.work.HiltWorker
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.Operation
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.cyrora.prism.data.transcript.TranscriptQueue
import com.cyrora.prism.data.transcript.TranscriptRepository
import com.cyrora.prism.data.work.TranscriptWorker
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit

/**
 * Transcribes the queue with the speech engine in the background.
 *
 *  - It only runs at all if the engine is already installed.
 *  - An item the engine fails on, or skips, is recorded as a failure, so the
 *    queue drains instead of spinning on one stubborn video.
 *
 * The engine is kept across items and released once the job ends.
 */
@HiltWorker
class TranscriptEngineWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val engine: SpeechEngine,
    private val queue: TranscriptQueue,
    private val transcripts: TranscriptRepository,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // Without an installed engine the job ends as a success, so WorkManager neither retries
        // nor backs off and nothing is transcribed.
        if (engine.installed == null) return Result.success()
        try {
            while (!isStopped) {
                // The queue is refreshed before every pick so each item comes from the current
                // list, and an empty list ends the loop.
                queue.refresh(stopped = { isStopped })
                val id = queue.engineWaiting.value.firstOrNull() ?: break
                when (val outcome = engine.transcribe(id)) {
                    is SpeechEngine.Outcome.Failed -> {
                        // Record the failure so the queue moves on to the next item.
                        Log.i(TAG, "$id: ${outcome.message}")
                        transcripts.noteAutoFailure(id)
                    }
                    // A skipped item is recorded like a failure, or the queue would hand it back
                    // on the next pass.
                    SpeechEngine.Outcome.Skipped -> transcripts.noteAutoFailure(id)
                    SpeechEngine.Outcome.Done -> Unit
                }
            }
        } finally {
            // Release the engine however the job ends.
            engine.release()
        }

        // Success even after item failures, because those are recorded per item rather than by
        // retrying the whole job.
        return Result.success()
    }

    companion object {
        private const val TAG = "EngineTranscripts"
        private const val NAME = "speech-engine-transcripts"

        /**
         * KEEP drops this request while work under the same name is pending or running, so new
         * constraints only apply through reschedule.
         */
        fun enqueue(context: Context, chargingOnly: Boolean, wifiOnly: Boolean) {
            val constraints = Constraints.Builder()
                .setRequiresCharging(chargingOnly)
                .setRequiresBatteryNotLow(true)
                .setRequiredNetworkType(if (wifiOnly) NetworkType.UNMETERED else NetworkType.NOT_REQUIRED)
                .build()

            val request = OneTimeWorkRequestBuilder<TranscriptEngineWorker>()
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 60, TimeUnit.SECONDS)
                .build()

            WorkManager.getInstance(context)
                .enqueueUniqueWork(NAME, ExistingWorkPolicy.KEEP, request)
        }

        /**
         * Cancelling a running job sets isStopped, which ends the loop, and the engine is still
         * released in the finally block.
         */
        fun pause(context: Context): Operation =
            WorkManager.getInstance(context).cancelUniqueWork(NAME)

        fun reschedule(context: Context, chargingOnly: Boolean, wifiOnly: Boolean) {
            // Cancel first, otherwise KEEP would keep the old request with its old constraints.
            WorkManager.getInstance(context).cancelUniqueWork(NAME)
            enqueue(context, chargingOnly, wifiOnly)
        }

        internal fun enqueueFromWorker(context: Context) {
            TranscriptWorker.enqueue(context)
        }
    }
}
