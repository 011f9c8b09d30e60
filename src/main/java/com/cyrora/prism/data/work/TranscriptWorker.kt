package com.cyrora.prism.data.work

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.cyrora.prism.data.transcript.TranscriptQueue
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs [TranscriptQueue.refresh] on the IO dispatcher, letting it stop early once
 * the worker is stopped. Enqueued as unique work with KEEP, so a second enqueue
 * while it's pending or running is a no-op.
 */
@HiltWorker
class TranscriptWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val queue: TranscriptQueue,
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        queue.refresh { isStopped }
        // Reports success whether the queue finished or stopped early, so WorkManager never
        // retries this run.
        Result.success()
    }

    companion object {
        fun enqueue(context: Context) {
            // No constraints are set, so the work may start without a network connection.
            val request = OneTimeWorkRequest.Builder(TranscriptWorker::class.java).build()
            WorkManager.getInstance(context).enqueueUniqueWork(
                "transcripts", ExistingWorkPolicy.KEEP, request,
            )
        }
    }
}
