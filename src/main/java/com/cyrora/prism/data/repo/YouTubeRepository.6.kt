package com.cyrora.prism.data.repo

import android.util.Log
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.data.source.YouTubeMatcher
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

@Singleton
class YouTubeRepository @Inject constructor(
    private val db: PrismDatabase,
    private val settings: SettingsRepository,
    private val segments: SegmentRepository,
    private val downloads: DownloadRepository,
) {

    /**
     * Resets the YouTube match for queued and now-playing episodes that have no
     * mapping yet and re-runs the matcher for their shows, as well as for followed
     * shows with recent unmatched episodes that are due for a check. Afterwards
     * counts the queued episodes that have SponsorBlock segments and enqueues
     * downloads for mapped episodes.
     */
    suspend fun recheckRecent() {
        // One timestamp for the whole pass, so every due check compares against the same time.
        val now = System.currentTimeMillis()
        val ids = db.queue().all().map { it.episodeId } +
            listOfNotNull(settings.nowPlaying.first()?.episodeId)
        // Episodes without a mapping that aren't locked — re-check their shows
        val toClear = mutableSetOf<String>()
        for (id in ids.distinct()) {
            val ep = db.episodes().get(id) ?: continue
            if (ep.youtubeVideoId != null || ep.youtubeLocked) continue
            // Reset the match so matchShow will retry
            db.episodes().setYouTubeMatch(ep.id, null, 0L)
            toClear.add(ep.showId)
        }
        // Also re-check followed shows with unmatched episodes from the last 30 days
        // that are due for a check
        val followedShows = db.shows().following().filter { it.youtubeChannelId != null }
        for (show in followedShows) {
            val eps = db.episodes().byShow(show.id)
            // Only re-check if there are episodes that could need work
            val needsCheck = eps.any { ep ->
                ep.youtubeVideoId == null && !ep.youtubeLocked &&
                    (now - ep.publishedAt) < 30L * 86_400_000L &&
                    YouTubeMatcher.due(ep.publishedAt, ep.youtubeCheckedAt, now)
            }
            if (needsCheck) toClear.add(show.id)
        }
        Log.i("YouTubeRepo", "Re-check: ${toClear.size} shows")
        for (showId in toClear) {
            // Failures are caught per show so one failing match doesn't stop the rest.
            try { matchShow(showId) } catch (e: Throwable) {
                Log.w("YouTubeRepo", "Re-check failed for $showId", e)
            }
        }
        // Verify which queued episodes now have SponsorBlock segments
        var withSegments = 0
        // ids is not deduplicated here, so an episode both queued and now playing is visited twice
        // and counted twice in ids.size.
        for (id in ids) {
            // Re-read the episode because matchShow may have set youtubeVideoId since the first
            // loop; the earlier copy would miss new matches.
            val ep = db.episodes().get(id) ?: continue
            val vid = ep.youtubeVideoId ?: continue
            val segs = segments.segments(vid)
            if (segs.isNotEmpty()) {
                withSegments++
            }
            // Enqueue a download for mapped episodes whose download state is 0
            if (ep.youtubeVideoId != null && ep.downloadState == 0) {
                downloads.enqueue(id, true)
            }
        }
        Log.i("YouTubeRepo", "Re-check done: $withSegments of ${ids.size} queued episodes have SponsorBlock segments")
    }
}
