package com.cyrora.prism

import android.app.Application
import android.content.Context
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.Uri
import coil3.disk.DiskCache
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import com.cyrora.prism.data.importexport.BackupRepository
import com.cyrora.prism.data.repo.DownloadRepository
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.data.update.UpdateCheckWorker
import com.cyrora.prism.data.work.RefreshWorker
import com.cyrora.prism.data.work.WaveformWorker
import com.cyrora.prism.data.work.YouTubeRecheckWorker
import dagger.hilt.android.HiltAndroidApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import okio.Path.Companion.toOkioPath
import javax.inject.Inject

/**
 * Hilt entry point. Supplies the WorkManager configuration and the app-wide Coil ImageLoader.
 */
@HiltAndroidApp
class PrismApplication : Hilt_PrismApplication(), SingletonImageLoader.Factory, Configuration.Provider {
    @Inject lateinit var workerFactory: HiltWorkerFactory

    // Used in onCreate, after Hilt injects.
    @Inject lateinit var downloads: DownloadRepository
    @Inject lateinit var backup: BackupRepository

    // Observed for the process lifetime to apply the re-check, update-check and waveform settings.
    @Inject lateinit var settings: SettingsRepository

    /**
     * A getter rather than a stored value, so the injected workerFactory is read only when
     * WorkManager asks for the configuration, and workers can be built with injected dependencies.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    override fun onCreate() {
        // Hilt injects the @Inject fields inside super.onCreate(), so it must run before any of
        // them is read below.
        super.onCreate()
        // The :restart process runs this same Application class; skip all startup work there so
        // nothing touches the state being reset.
        if (isRestartProcess()) return
        // One-shot flag left by a backup restore; reading it clears it. Passed on to reconcile.
        val backupHadNoManifest = backup.consumeRestoredFlag()
        // Reconcile downloads off the main thread; a failure is ignored.
        MainScope().launch(Dispatchers.IO) { runCatching { downloads.reconcile(backupHadNoManifest) } }
        // Scheduled on every start outside the :restart process, independent of settings.
        RefreshWorker.schedule(this)
        // Re-apply the saved re-check cadence whenever it changes.
        MainScope().launch {
            // distinctUntilChanged means the first value schedules the work at startup, and later
            // emissions reschedule only when hours or the charging flag actually change.
            settings.settings.map { it.recheckHours to it.recheckChargingOnly }
                .distinctUntilChanged().collect { (hours, chargingOnly) ->
                    YouTubeRecheckWorker.schedule(this@PrismApplication, hours, chargingOnly)
                }
        }
        MainScope().launch {
            settings.settings.map { it.updateCheckHours }.distinctUntilChanged().collect { hours ->
                UpdateCheckWorker.schedule(this@PrismApplication, hours)
            }
        }

        // The waveform catch-up pass is only useful when real peaks are decoded, so it isn't
        // enqueued in generic-bar mode.
        MainScope().launch {
            // Switching to generic bars only stops new enqueues; work already queued is left as it
            // is.
            settings.settings.map { it.genericWaveform }.distinctUntilChanged().collect { generic ->
                if (!generic) WaveformWorker.enqueue(this@PrismApplication)
            }
        }
    }

    /** True only in the :restart process — see the gate in [onCreate]. */
    private fun isRestartProcess(): Boolean =
        Application.getProcessName().endsWith(":restart")

    /**
     * Coil calls this to build the singleton loader; it uses the application's cacheDir whatever
     * context is passed.
     */
    override fun newImageLoader(context: Context): ImageLoader =
        ImageLoader.Builder(context)
            .components {
                // Network fetches use KeepArtCacheStrategy for caching decisions.
                add(OkHttpNetworkFetcherFactory(cacheStrategy = { KeepArtCacheStrategy }), Uri::class)
            }
            .diskCache { DiskCache.Builder().directory(cacheDir.resolve("image_cache").toOkioPath())
                .maxSizeBytes(ART_DISK_CACHE_BYTES).build() }
            .build()

    /**
     * 256 × 1024 × 1024 = 268,435,456 bytes, kept as a Long for maxSizeBytes.
     */
    private companion object {
        // Image disk cache size: 256 MB.
        const val ART_DISK_CACHE_BYTES = 256L * 1024 * 1024
    }
}
