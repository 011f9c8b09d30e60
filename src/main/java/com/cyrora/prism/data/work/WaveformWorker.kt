package com.cyrora.prism.data.work

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.repo.WaveformRepository
import com.cyrora.prism.data.settings.SettingsRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Background waveform decoder.
 *
 * Picks the next episode that still needs a waveform, decodes it from its local file,
 * and repeats until nothing is left, the worker is stopped, or generic waveforms are enabled.
 */
@HiltWorker
class WaveformWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val db: PrismDatabase,
    private val waveforms: WaveformRepository,
    private val settings: SettingsRepository,
) : CoroutineWorker(context, params) {

    /**
     * Runs on IO because the loop does database queries, file checks and decoding directly.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // Runs once per run, before any episode is picked.
        db.waveforms().deleteOrphans()
        // Episodes skipped for the rest of this run (missing file or failed decode); otherwise
        // they would be returned again and block every later episode.
        val unarchivable = mutableListOf<String>()
        while (true) {
            if (isStopped) return@withContext Result.success()
            // Read on every pass, so turning on generic waveforms mid-run stops after the current
            // episode.
            if (settings.settings.first().genericWaveform) return@withContext Result.success()
            val episodeId = db.waveforms().nextToDecodeExcept(unarchivable)
                ?: return@withContext Result.success()
            val loaded = db.episodes().getWithShow(episodeId)
            val episode = loaded?.episode
            // An episode with no local path, or whose file no longer exists, is skipped for this
            // run.
            val context = episode?.localPath?.takeIf { File(it).exists() }
            if (episode == null || context == null) {
                unarchivable.add(episodeId)
                continue
            }
            val archived = waveforms.decode(
                episodeId, context,
                episode.downloadSource,
                { isStopped }, // stop early when the worker is stopped
            )
            // A decode cut short by stopping is not a failure; the next pass returns at the
            // isStopped check.
            if (!archived && !isStopped) unarchivable.add(episodeId)
        }
        Result.success()
    }

    companion object {
        private const val NAME = "waveforms"

        fun enqueue(context: Context) {
            // A new request is chained behind a running one, so episodes queued meanwhile get a
            // later pass. A failed or cancelled predecessor is replaced instead of failing the new
            // one.
            WorkManager.getInstance(context).enqueueUniqueWork(
                NAME,
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                OneTimeWorkRequestBuilder<WaveformWorker>().build(),
            )
        }
    }
}
