/*
 * Polls the waiting queue once an hour while a network is available, and stops itself once the
 * queue reports nothing left waiting. schedule and doWork share the unique name NAME, which lets
 * doWork cancel the same chain that schedule created.
 */
package com.cyrora.prism.data.work

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.cyrora.prism.data.repo.QueueRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit

/**
 * Hourly worker that resolves the waiting queue. When nothing is left
 * waiting it cancels itself.
 */
@HiltWorker
class YouTubeWaitWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val queue: QueueRepository,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // The value from checkWaiting is treated as the number still waiting. Any nonzero value
        // keeps the hourly chain alive.
        if (queue.checkWaiting() == 0) {
            WorkManager.getInstance(applicationContext).cancelUniqueWork(NAME)
        }
        return Result.success()
    }

    companion object {
        private const val NAME = "youtube-wait"

        fun schedule(context: Context) {
            val req = PeriodicWorkRequestBuilder<YouTubeWaitWorker>(1, TimeUnit.HOURS)
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build(),
                )
                .setInitialDelay(1, TimeUnit.HOURS)
                .build()
            // KEEP leaves a chain that is already enqueued untouched, so repeated calls do not
            // restart the one-hour initial delay. After a self-cancel, a new call starts a fresh
            // chain.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                NAME, ExistingPeriodicWorkPolicy.KEEP, req,
            )
        }
    }
}
