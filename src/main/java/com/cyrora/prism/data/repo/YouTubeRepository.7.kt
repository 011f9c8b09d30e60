package com.cyrora.prism.data.repo

import android.util.Log
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.source.YouTubeMatcher
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class YouTubeRepository @Inject constructor(
    private val db: PrismDatabase,
    private val matcher: YouTubeMatcher,
    private val segments: SegmentRepository,
    private val downloads: DownloadRepository,
) {
    private companion object

    private suspend fun upgradeDownloads(showId: String) {
        val show = db.shows().get(showId) ?: return
        if (show.sourcePref != "YOUTUBE") return
        // Completed downloads that have a YouTube match but were not fetched from YouTube.
        db.episodes().byShow(showId)
            .filter { it.youtubeVideoId != null && it.downloadState == 3 }
            .filter { it.downloadSource != "YOUTUBE" }
            .forEach { downloads.upgradeToYouTube(it.id) }
    }

    /** Finds and saves a YouTube match for the episode, returning its video id. */
    suspend fun findEpisode(episodeId: String): String? {
        val row = db.episodes().getWithShow(episodeId) ?: return null
        // An existing match is returned without searching again.
        row.episode.youtubeVideoId?.let { return it }
        // Search errors are logged and treated as no match.
        val found = runCatching { matcher.matchEpisode(row.show, row.episode) }
            .onFailure { Log.w("YouTubeRepo", "Episode search failed", it) }
            .getOrNull()
        // A match equal to the id the user rejected is dropped, so a rejection is never undone by
        // a new search.
        val videoId = found?.takeIf { it != row.episode.youtubeRejected }
        db.episodes().setYouTubeOverride(episodeId, videoId, false, row.episode.youtubeRejected)
        if (videoId == null) return null
        // A found match switches the show to YouTube unless the user chose a source, then upgrades its downloads.
        if (!row.show.sourcePrefUserSet && row.show.sourcePref != "YOUTUBE") {
            // Not marked user-set, so a later match or user choice can still change it.
            db.shows().setSourcePref(row.show.id, "YOUTUBE", markUserSet = false)
        }
        upgradeDownloads(row.show.id)
        segments.segments(videoId)
        return videoId
    }

    /** Switches the episode to its podcast audio and redownloads it if needed. */
    suspend fun usePodcastAudio(episodeId: String) {
        val episode = db.episodes().get(episodeId) ?: return
        // Rejects the current match, or keeps the earlier rejection when there is none, so
        // findEpisode will not pick that video again.
        val reject = episode.youtubeVideoId ?: episode.youtubeRejected
        db.episodes().setYouTubeOverride(episodeId, videoId = null, usePodcast = true, rejected = reject)
        redownloadIfNeeded(episode, wantYouTube = false)
    }

}
