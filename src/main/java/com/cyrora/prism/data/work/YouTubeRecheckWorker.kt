/*
 * Schedules and runs a periodic WorkManager job that asks YouTubeRepository to recheck recent
 * items once per period. schedule enqueues the job under one unique name, so repeated calls change
 * the existing job instead of adding a second one.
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
import com.cyrora.prism.data.repo.YouTubeRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit

/**
 * Periodic background recheck of recent uploads, daily by default.
 * Runs charging-only by default; otherwise it requires the battery not to be low.
 */
@HiltWorker
class YouTubeRecheckWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val youtube: YouTubeRepository,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        runCatching { youtube.recheckRecent() }   // failures are ignored; the next period tries again
        // Returning success even after a caught failure means WorkManager never applies retry
        // backoff to this job.
        return Result.success()
    }

    companion object {
        private const val NAME = "youtube-recheck"

        fun schedule(context: Context, hours: Int = 24, chargingOnly: Boolean = true) {
            // The period is clamped to 1..24 hours: hours = 48 runs every 24 hours and hours = 0
            // runs every hour. The two battery settings are opposite, so exactly one battery
            // constraint applies.
            val req = PeriodicWorkRequestBuilder<YouTubeRecheckWorker>(hours.coerceIn(1, 24).toLong(), TimeUnit.HOURS)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .setRequiresCharging(chargingOnly)
                        .setRequiresBatteryNotLow(!chargingOnly)
                        .build(),
                )
                .build()
            // UPDATE keeps an already-enqueued job and applies the new period and constraints to
            // it, so changing settings needs no cancel first.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(NAME, ExistingPeriodicWorkPolicy.UPDATE, req)
        }
    }
}
