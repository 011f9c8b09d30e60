package com.cyrora.prism.data.repo

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.data.source.YouTubeMatcher
import com.cyrora.prism.data.source.youtube.YouTubeClient
import com.cyrora.prism.data.work.YouTubeMatchWorker
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex

@Singleton
class YouTubeRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val db: PrismDatabase,
    private val matcher: YouTubeMatcher,
    private val settings: SettingsRepository,
    private val segments: SegmentRepository,
    private val yt: YouTubeClient,
    private val downloads: DownloadRepository,
) {

    /** Show ids currently being matched (scheduled or running). */
    private val _matching = MutableStateFlow<Set<String>>(emptySet())
    val matching: StateFlow<Set<String>> = _matching.asStateFlow()

    private val lock = Mutex()

    fun observeMatchedCount(showId: String): Flow<Int> = db.episodes().observeMatchedCount(showId)

    /** Enqueues a match job for one show. [replace] picks REPLACE over KEEP for an
     *  already queued job and defaults to [force]. */
    fun scheduleMatch(showId: String, force: Boolean = false, replace: Boolean = force) {
        // The id is added before enqueueing, so observers see it at once.
        _matching.update { it + showId }
        val request = OneTimeWorkRequest.Builder(YouTubeMatchWorker::class.java)
            .setInputData(workDataOf("show" to showId, "force" to force))
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        // Unique name per show. KEEP leaves an already queued job in place, so that call's force
        // flag is dropped. REPLACE cancels the queued job and runs this one.
        WorkManager.getInstance(context).enqueueUniqueWork(
            "yt-match-$showId",
            if (replace) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP,
            request,
        )
    }

    fun scheduleMatchBatch(showIds: List<String>) {
        // An empty list enqueues nothing and leaves matching unchanged.
        if (showIds.isEmpty()) return
        _matching.update { it + showIds }
        val request = OneTimeWorkRequest.Builder(YouTubeMatchWorker::class.java)
            .setInputData(workDataOf("shows" to showIds.toTypedArray()))
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(true)
                    .build()
            )
            .build()
        // All batches share one name. APPEND_OR_REPLACE chains a new batch behind a pending one,
        // but starts fresh if the previous one failed or was cancelled.
        WorkManager.getInstance(context)
            .enqueueUniqueWork("yt-match-batch", ExistingWorkPolicy.APPEND_OR_REPLACE, request)
    }

    /** If the matcher rules changed, clear stored matches for every show with a
     *  YouTube channel and re-enqueue. Runs once per version bump via a single
     *  SharedPreferences gate. */
    suspend fun rematchIfMatcherChanged() {
        val prefs = context.getSharedPreferences(
            "youtube_matching", Context.MODE_PRIVATE)
        val stored = prefs.getInt("matcher_version", 0)
        // A missing key reads as 0, so a first install always rematches once.
        if (stored >= MATCHER_VERSION) return
        for (show in db.shows().withYouTubeChannel()) {
            db.episodes().clearYouTubeMatches(show.id)
            // REPLACE keeps an older queued job from running against matches cleared above.
            scheduleMatch(show.id, force = false, replace = true)
        }
        // Written only after every show is cleared and enqueued, so an interrupted run repeats in
        // full on the next call.
        prefs.edit().putInt("matcher_version", MATCHER_VERSION).apply()
    }

    fun matchFailed(showId: String) {
        _matching.update { it - showId }
    }

    /** Without a known channel the show is matched from scratch; otherwise its
     *  episode matches are cleared and matched again. */
    suspend fun check(showId: String) {
        val show = db.shows().get(showId) ?: return
        if (show.youtubeChannelId == null) {
            scheduleMatch(showId, force = true)
        } else {
            // Cleared before enqueueing so the worker starts with no stored matches.
            db.episodes().clearYouTubeMatches(showId)
            scheduleMatch(showId, force = false, replace = true)
        }
    }

    private companion object {
        const val TAG = "YouTubeRepo"
        /**
         * 7 × 24 × 3,600,000 = 604,800,000 ms.
         */
        const val WEEK_MS = 7 * 24 * 60 * 60 * 1000L
        const val HOUR_MS = 60 * 60 * 1000L
        const val SEGMENT_REFRESH_LIMIT = 30
        const val MATCHER_VERSION = 7
        const val SEARCH_FALLBACK = 8
    }
}
