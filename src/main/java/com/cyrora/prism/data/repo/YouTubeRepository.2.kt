package com.cyrora.prism.data.repo

import android.util.Log
import com.cyrora.prism.data.db.PrismDatabase
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class YouTubeRepository @Inject constructor(
    private val db: PrismDatabase,
    private val segments: SegmentRepository,
) {
    /**
     * Re-run YouTube matching for a show, then re-fetch segments for matched
     * episodes that have no real segment yet (only `_none` entries, or none at all).
     * Returns counts for the UI.
     */
    suspend fun refreshShow(showId: String): RefreshResult {
        val beforeRows = db.episodes().byShow(showId)
        val matchedBefore = beforeRows.count { it.youtubeVideoId != null }

        // Unmatched episodes that are not manually locked.
        val needReview = beforeRows.filter {
            it.youtubeVideoId == null && !it.youtubeLocked
        }

        // Reset their match state so matchShow re-evaluates them.
        needReview.forEach { ep -> db.episodes().setYouTubeMatch(ep.id, null, 0L) }

        try { matchShow(showId) } catch (e: Throwable) {
            Log.w("YouTubeRepo", "Refresh: matching failed for $showId", e)
        }

        val afterRows = db.episodes().byShow(showId)
        val matchedAfter = afterRows.count { it.youtubeVideoId != null }

        // Matched episodes whose stored segments are all `_none` (or absent),
        // newest first, capped at 30 per refresh.
        var detected = 0
        val toReview = afterRows
            .filter { it.youtubeVideoId != null }
            .sortedByDescending { it.publishedAt }
            .filter { ep ->
                db.segments().forVideo(ep.youtubeVideoId!!).all { it.category == "_none" }
            }
            .take(30)
        toReview.forEach { ep ->
            val vid = ep.youtubeVideoId!!
            if (segments.segments(vid, true).isNotEmpty()) detected++
        }

        upgradeDownloads(showId)

        return RefreshResult(
            videosFound = (matchedAfter - matchedBefore).coerceAtLeast(0),
            sponsorsDetected = detected,
            needsReview = toReview.size,
        )
    }

    /**
     * Fetch segments for exactly one episode and return the count.
     * Returns 0 when the episode isn't found or isn't matched to a YouTube video.
     */
    suspend fun refreshSegments(episodeId: String): Int {
        val ep = db.episodes().get(episodeId) ?: return 0
        val vid = ep.youtubeVideoId ?: return 0
        return segments.segments(vid, true).size
    }

}
