package com.cyrora.prism.data.repo

import android.util.Log
import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.source.youtube.YouTubeClient
import com.cyrora.prism.data.source.youtube.YtVideo
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs

/**
 * Wires YouTube into the app: matches shows to YouTube channels ([scheduleMatch]),
 * looks up candidate videos for episodes and moves downloads between transports.
 */
@Singleton
class YouTubeRepository @Inject constructor(
    private val db: PrismDatabase,
    private val yt: YouTubeClient,
    private val downloads: DownloadRepository,
) {

    data class RefreshResult(val newlyMatched: Int, val newlySegmented: Int, val checked: Int)

    /** Re-download an episode whose source flipped to a different transport. */
    private suspend fun redownloadIfNeeded(before: EpisodeEntity, wantYouTube: Boolean) {
        val st = before.downloadState
        // States 0 and 4 have no download to replace.
        if (st == 0 || st == 4) return
        val hadYouTube = before.downloadSource == "YOUTUBE"
        /**
         * Re-read after the update so the stored video id can be compared with the one before it.
         * If the episode is gone, nothing is downloaded.
         */
        val after = db.episodes().get(before.id) ?: return
        val rematched = wantYouTube && after.youtubeVideoId != before.youtubeVideoId
        if (hadYouTube == wantYouTube && !rematched) return   // same transport & video — keep the file
        /**
         * Delete before enqueue so the new download replaces the old file instead of sitting
         * beside it.
         */
        downloads.delete(before.id)
        downloads.enqueue(before.id)
    }

    /** YouTube video candidates for an episode. An empty/blank [search] uses the show's
     *  channel uploads plus a search for the show and episode titles; a non-blank [search]
     *  does a free-text YouTube search only. */
    suspend fun videoCandidates(episodeId: String, search: String? = null): List<YtVideo> {
        val e = db.episodes().getWithShow(episodeId) ?: return emptyList()
        val ep = e.episode
        // Insertion order keeps channel uploads first, and putIfAbsent keeps the upload's copy
        // when search returns the same id.
        val byId = LinkedHashMap<String, YtVideo>()
        val channelId = e.show.youtubeChannelId
        // 1_814_400_000 ms is 21 × 86,400,000 ms. Uploads with no upload time are kept and sorted
        // last.
        if (search.isNullOrBlank() && channelId != null) {
            // Uploads within 21 days of the episode's publish date.
            val uploads = runCatching { yt.channelUploads(channelId, ep.publishedAt - 1_814_400_000L, 6) }
                .onFailure { Log.w("YouTubeRepo", "Channel uploads failed", it) }
                .getOrDefault(emptyList())
                .filter { it.uploadedAt == null || abs(it.uploadedAt - ep.publishedAt) <= 1_814_400_000L }
                .sortedBy { video -> video.uploadedAt?.let { abs(it - ep.publishedAt) } ?: Long.MAX_VALUE }
                .take(12)
            uploads.forEach { byId[it.id] = it }
        }

        val q = search?.takeIf { it.isNotBlank() } ?: "${e.show.title} ${ep.title}"
        // A failed search logs and yields an empty list, so this method never throws on network
        // errors.
        val searchVideos = runCatching { yt.searchVideos(q, 12) }
            .onFailure { Log.w("YouTubeRepo", "Video search failed", it) }
            .getOrDefault(emptyList())

        // Channel uploads first, then the search results, de-duplicated by id.
        searchVideos.forEach { byId.putIfAbsent(it.id, it) }
        return byId.values.toList()
    }

    /** Set the show's source. When YouTube is chosen, kick off the channel match (if the
     *  show is unmatched) and upgrade the show's downloads. */
    suspend fun setSource(showId: String, pref: String) {
        db.shows().setSourcePref(showId, pref, true)
        // Any source other than YouTube changes no downloads.
        if (pref != "YOUTUBE") return
        val show = db.shows().get(showId)
        if (show != null && show.youtubeChannelId == null) scheduleMatch(showId)
        upgradeDownloads(showId)
    }

}
