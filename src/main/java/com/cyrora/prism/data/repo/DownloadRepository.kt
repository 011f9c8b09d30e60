package com.cyrora.prism.data.repo

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.data.work.DownloadWorker
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first

/** Owns episode downloads: enqueue/remove via WorkManager and the on-disk files. */
@Singleton
class DownloadRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val db: PrismDatabase,
    private val settings: SettingsRepository,
) {
    // Bumped whenever storage changes so the free-space figure is re-read.
    private val freeTick = MutableStateFlow(0)

    fun observe(): Flow<List<EpisodeWithShow>> = db.episodes().observeDownloads()

    /** The app's podcast storage directory (`filesDir/downloads`). */
    val directory: File get() = File(context.filesDir, "downloads").apply { mkdirs() }

    /** Live storage accounting: bytes used by downloads, the configured cap, and free device space. */
    val storage: Flow<StorageInfo> =
        combine(
            db.episodes().observeDownloadedBytes(),
            settings.settings,
            freeTick,
        ) { used, s, _ ->
            val capBytes = s.downloadCapMb * MB
            // freeBytes is read again on each emission, and freeTick forces an emission when no
            // other input has changed.
            StorageInfo(
                usedBytes = used,
                capBytes = capBytes,
                freeBytes = directory.usableSpace,
            )
        }

    suspend fun enqueue(episodeId: String, auto: Boolean = false) {
        val ep = db.episodes().get(episodeId) ?: return
        if (ep.downloadState == 3) return // already downloaded

        if (auto) {
            // Don't auto-download when the device is running low on space.
            if (directory.usableSpace < LOW_SPACE_BYTES) return
            // Enforce the storage cap first (evicts finished downloads that aren't queued or playing).
            val capBytes = settings.current().downloadCapMb * MB
            if (capBytes > 0) {
                val incoming = ep.enclosureLength.coerceAtLeast(0)
                // Passing episodeId as keep stops the incoming episode's own row from being
                // evicted. A negative enclosureLength counts as 0 incoming bytes. Example: with a
                // 500 MB cap and 480 MB used, a 30 MB episode causes evictions until at most 470
                // MB is used.
                if (!makeRoom(capBytes, incoming, episodeId)) return // would still exceed the cap
            }
        }

        db.episodes().setDownload(episodeId, 1, 0, null) // queued
        // Manual downloads ignore the Wi-Fi-only setting and accept any connection.
        val wifiOnly = auto && settings.current().autoDownloadWifiOnly
        val request = OneTimeWorkRequestBuilder<DownloadWorker>()
            .setInputData(workDataOf("episode" to episodeId))
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(if (wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(auto)
                    .build(),
            )
            .build()
        // KEEP ignores this request while work with the same name is still pending or running.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(workName(episodeId), ExistingWorkPolicy.KEEP, request)
    }

    /**
     * Enqueue an upgrade of a finished non-YouTube download to its YouTube source. Only
     * attempted when the episode has a known YouTube match and isn't already a YouTube download.
     */
    suspend fun upgradeToYouTube(episodeId: String) {
        val ep = db.episodes().get(episodeId) ?: return
        if (ep.downloadState != 3 || ep.youtubeVideoId == null) return
        if (ep.downloadSource == "YOUTUBE") return
        val s = settings.current()
        val request = OneTimeWorkRequestBuilder<DownloadWorker>()
            .setInputData(
                workDataOf(
                    "episode" to episodeId,
                    "upgrade" to true,
                ),
            )
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(
                        if (s.autoDownloadWifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED,
                    )
                    .build(),
            )
            .build()
        // Distinct unique-name from the regular download so both don't collide.
        WorkManager.getInstance(context).enqueueUniqueWork(
            "upgrade-$episodeId",
            ExistingWorkPolicy.KEEP,
            request,
        )
    }

    suspend fun delete(episodeId: String) {
        // Both unique work names are cancelled because regular and upgrade downloads are enqueued
        // separately.
        WorkManager.getInstance(context).cancelUniqueWork(workName(episodeId))
        WorkManager.getInstance(context).cancelUniqueWork("upgrade-$episodeId")
        db.episodes().get(episodeId)?.localPath?.let { File(it).delete() }
        // The row is reset to 0 whether or not a file existed or was removed.
        db.episodes().setDownload(episodeId, 0, 0, null)
    }

    /** Policy: delete played downloads older than the configured retention window. */
    suspend fun cleanupPlayed() {
        val hours = settings.current().deleteAfterPlayedHours
        // A value of 0 turns time-based cleanup off.
        if (hours == 0) return
        // When hours is -1 ("Delete as I Listen"), coerceAtLeast(0) makes the cutoff now, so every
        // played download qualifies. With 24 hours, the cutoff is now minus 86,400,000 ms.
        val before = System.currentTimeMillis() - (hours.coerceAtLeast(0)) * 3_600_000L
        val current = settings.nowPlaying.first()?.episodeId
        db.episodes().playedDownloadsBefore(before)
            .filter { it.id != current } // never delete the file actively playing
            .forEach { delete(it.id) }
    }

    /** "Delete as I Listen": remove the just-finished episode's file as soon as it's been played. */
    suspend fun onPlayed(episodeId: String) {
        // Only the -1 setting deletes on play. Positive windows are handled by cleanupPlayed.
        if (settings.current().deleteAfterPlayedHours != -1) return
        // Don't delete the file that's *still* loaded in the player (e.g. queue-advance fired
        // onPlayed for the just-finished episode while the next one is already playing).
        val current = settings.nowPlaying.first()?.episodeId
        if (current == episodeId) return
        val ep = db.episodes().get(episodeId) ?: return
        // Any nonzero state is deleted, so a queued or running download of a played episode is
        // cancelled too.
        if (ep.played && ep.downloadState != 0) delete(episodeId)
    }

    /** Evict finished downloads until used + [incoming] fits under the configured cap; returns whether it fits. */
    suspend fun enforceCap(incoming: Long = 0, keep: String? = null): Boolean {
        val capBytes = settings.current().downloadCapMb * MB
        // This is bumped before the no-cap return, so free space is re-read even when no cap is
        // set.
        freeTick.value++ // storage changed; free space figure is stale
        if (capBytes <= 0) return true // no cap configured
        return makeRoom(capBytes, incoming, keep)
    }

    /**
     * Free space under a cap. Evicts only finished downloads: played ones first (oldest first),
     * then unplayed (oldest publish first) if still over. Never evicts in-progress/queued files,
     * the episode [keep] being downloaded, the now-playing episode, or anything queued for playback
     * (the up-next queue is the playback control — those files must stay on disk).
     */
    private suspend fun makeRoom(capBytes: Long, incoming: Long, keep: String?): Boolean {
        val finished = db.episodes().withDownloads()
            .filter { it.downloadState == 3 }
        var used = finished.sumOf { it.downloadedBytes }
        // Only finished downloads count toward the cap. Partial files are ignored.
        if (used + incoming <= capBytes) return true

        val queued = db.queue().all().map { it.episodeId }.toHashSet()
        val playing = settings.nowPlaying.first()?.episodeId
        val evictable = finished.filter {
            it.id != keep && it.id != playing && it.id !in queued
        }
        // Played episodes with no lastPlayedAt sort as 0, so they are evicted before any played
        // episode that has a timestamp.
        val candidates = evictable.filter { it.played }.sortedBy { it.lastPlayedAt ?: 0L } +
            evictable.filter { !it.played }.sortedBy { it.publishedAt }

        for (ep in candidates) {
            if (used + incoming <= capBytes) break
            delete(ep.id)
            // The running total is reduced locally instead of being re-queried, so each eviction
            // costs only its delete.
            used -= ep.downloadedBytes
        }
        // This is false once every candidate has been evicted and the total is still over the cap.
        // The caller then skips the download.
        return used + incoming <= capBytes
    }

    /** Reconcile rows with files on disk (handles deletion via the file manager, or a backup restore). */
    suspend fun reconcile(afterRestore: Boolean) {
        db.episodes().withDownloads().forEach { ep ->
            val missingFile = ep.downloadState == 3 &&
                (ep.localPath == null || !File(ep.localPath).exists())
            // After a restore, any row not in state 3 (such as queued or in progress) is reset to
            // 0.
            val staleRestore = afterRestore && ep.downloadState != 3
            if (missingFile || staleRestore) db.episodes().setDownload(ep.id, 0, 0, null)
        }
    }

    private fun workName(episodeId: String) = "download-$episodeId"

    companion object {
        /**
         * This is 1024³ bytes.
         */
        const val LOW_SPACE_BYTES = 1_073_741_824L // 1 GB free required to auto-download
        const val MB = 1024L * 1024L
    }
}
