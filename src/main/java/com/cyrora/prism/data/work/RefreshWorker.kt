/*
 * Periodically refreshes podcast feeds in the background and runs housekeeping afterward. doWork
 * refreshes every podcast and removes played downloads, then runs the sync and discover steps in
 * turn. schedule registers this as one periodic job under a unique name.
 */
package com.cyrora.prism.data.work

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.cyrora.prism.data.repo.DiscoverRepository
import com.cyrora.prism.data.repo.DownloadRepository
import com.cyrora.prism.data.repo.PodcastRepository
import com.cyrora.prism.data.sync.SyncEngine
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit

@HiltWorker
class RefreshWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val podcasts: PodcastRepository,
    private val downloads: DownloadRepository,
    private val sync: SyncEngine,
    private val discover: DiscoverRepository,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // These first two steps are not wrapped, so an exception from either leaves doWork before
        // the sync and discover steps run.
        podcasts.refreshAll()
        downloads.cleanupPlayed()
        // Failures in these steps are swallowed and don't fail the refresh
        runCatching { sync.applyParked() }
        runCatching { sync.syncNow() }
        runCatching { discover.refreshIfStale() }
        // Success is reported even when a wrapped step failed.
        return Result.success()
    }

    companion object {
        fun schedule(context: Context) {
            // Runs at most once per 6-hour period, and only on a connected network with battery
            // not low.
            val request = PeriodicWorkRequest.Builder(RefreshWorker::class.java, 6, TimeUnit.HOURS)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .setRequiresBatteryNotLow(true)
                        .build(),
                )
                .build()
            // UPDATE keeps the existing unique job rather than adding a second one, so calling
            // schedule repeatedly never creates duplicates.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                NAME, ExistingPeriodicWorkPolicy.UPDATE, request,
            )
        }
        private const val NAME = "refresh-feeds"
    }
}
