/*
 * Runs a periodic background check for app updates. schedule either cancels the uniquely named
 * work when hours is zero or less, or enqueues a periodic request that waits for a connected
 * network; doWork hands each run to updater.check.
 */
package com.cyrora.prism.data.update

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit

/**
 * Looks for new releases on a schedule, whenever a network connection is available.
 */
@HiltWorker
class UpdateCheckWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val updater: AppUpdater,
) : CoroutineWorker(context, params) {

    /**
     * Success is reported whenever check returns normally, so the schedule just waits for its next
     * period.
     */
    override suspend fun doWork(): Result {
        updater.check()
        return Result.success()
    }

    companion object {
        private const val NAME = "update-check"

        fun schedule(context: Context, hours: Int) {
            val wm = WorkManager.getInstance(context)
            // A zero or negative interval turns checking off: hours = 0 cancels any scheduled
            // check instead of building a request.
            if (hours <= 0) {
                wm.cancelUniqueWork(NAME)
                return
            }
            val request = PeriodicWorkRequestBuilder<UpdateCheckWorker>(
                hours.toLong(), TimeUnit.HOURS,
            ).setConstraints(
                Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build(),
            ).build()

            // UPDATE changes the existing work under this name in place, so calling schedule again
            // with new hours takes effect without a duplicate.
            wm.enqueueUniquePeriodicWork(NAME, ExistingPeriodicWorkPolicy.UPDATE, request)
        }
    }
}
