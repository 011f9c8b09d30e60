package com.cyrora.prism.data.source.youtube

import android.util.Log
import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.data.source.YouTubeChannelRef
import com.cyrora.prism.data.source.YouTubeMatcher
import javax.inject.Inject
import kotlin.math.abs
import kotlin.math.max

/**
 * Finds a show's YouTube channel by looking for the *same episodes*: search YouTube for recent titles,
 * then take the uploader whose videos carry the most of this show's feed episodes.
 */
class NewPipeYouTubeMatcher @Inject constructor(
    private val yt: YouTubeClient,
) : YouTubeMatcher {

    override suspend fun matchShow(
        show: ShowEntity,
        episodes: List<EpisodeEntity>,
    ): YouTubeChannelRef? {
        val probe = episodes.sortedByDescending { it.publishedAt }.take(PROBE_EPISODES)
        // With no episodes there is nothing to verify a channel against.
        if (probe.isEmpty()) return null

        // An ordered set drops duplicate channels and keeps title-search hits ahead of author and
        // uploader hits, which matters for the first-six cut and for ties.
        val candidateUrls = linkedSetOf<String>()
        runCatching { yt.searchChannels(show.title, 4) }.getOrNull()
            ?.forEach { candidateUrls.add(it.url) }

        // Also search on the feed 'author' when it's a real name that differs from the title.
        val author = show.author
        if (author.isNotBlank() && !author.equals(show.title, ignoreCase = true)) {
            runCatching { yt.searchChannels(author, 2) }.getOrNull()
                ?.forEach { candidateUrls.add(it.url) }
        }

        // Also discover channels from the episodes themselves: uploaders of videos that match them.
        for (episode in probe.take(2)) {
            // A failed search just contributes no uploaders.
            val hits = runCatching {
                yt.searchVideos("${show.title} ${episode.title}", 8)
            }.getOrNull().orEmpty()
            val target = prepare(episode, show)
            hits.filter { EpisodeMatching.score(target, prepare(it, show)).accepted }
                .mapNotNull { it.uploaderUrl }
                .forEach { candidateUrls.add(it) }
        }

        if (candidateUrls.isEmpty()) return null

        // Verify each candidate by checking whether its uploads contain the episodes we're holding.
        // Bounded both ways: by an upload-date window (the oldest probed episode minus a week)
        // and by page count.
        val oldest = probe.minOf { it.publishedAt }
        // WEEK_MS is 7 × 24 × 3600 × 1000 ms.
        val notOlderThan = oldest - WEEK_MS

        var best: String? = null
        var bestHits = 0
        for (url in candidateUrls.take(MAX_CANDIDATES)) {
            val uploads = runCatching { yt.channelUploads(url, notOlderThan, 2) }
                .onFailure { Log.w(TAG, "Couldn't list $url", it) }
                .getOrNull() ?: continue
            val hits = matchAll(show, probe, uploads).size
            Log.d(TAG, "${show.title}: $url carries $hits of ${probe.size} recent episodes")
            // Strictly greater, so on a tie the candidate found first wins; search order therefore
            // ranks candidates.
            if (hits > bestHits) {
                bestHits = hits
                best = url
            }
        }

        // Demand more than a coincidence: two matches once at least three episodes were probed.
        val required = if (probe.size >= 3) 2 else 1
        // With one or two probed episodes, a single match is enough.
        if (best == null || bestHits < required) return null

        // Fall back to the show title when the channel name can't be fetched.
        val name = runCatching { yt.channel(best) }.getOrNull()?.name
        return YouTubeChannelRef(best, name ?: show.title)
    }

    override suspend fun matchEpisodes(
        show: ShowEntity,
        channelUrl: String,
        episodes: List<EpisodeEntity>,
    ): Map<String, String> {
        // Newest first; only episodes without a video that are due for a check.
        val recent = episodes.sortedByDescending { it.publishedAt }.take(MAX_EPISODES)
        val now = System.currentTimeMillis()
        val open = recent
            .filter { it.youtubeVideoId == null && YouTubeMatcher.due(it.publishedAt, it.youtubeCheckedAt, now) }
        if (open.isEmpty()) return emptyMap()

        // A zero or negative date means unknown; the window is then null rather than one computed
        // from it.
        val oldest = open.minOf { it.publishedAt }.takeIf { it > 0 }

        // Everything this channel uploaded since a week before the oldest open episode.
        val uploads = LinkedHashMap<String, YtVideo>()
        // Not wrapped in runCatching, so a failed listing reaches the caller, while playlist
        // failures below are only logged.
        val byDate = yt.channelUploads(
            channelUrl,
            oldest?.minus(WEEK_MS),
            MAX_PAGES,
        )
        for (video in byDate) uploads[video.id] = video

        // Playlists too: the channel's playlists for this show can hold uploads paging didn't reach.
        val playlists = runCatching { yt.showPlaylists(channelUrl, show.title) }
            .onFailure { Log.w(TAG, "Playlists failed for $channelUrl", it) }
            .getOrNull().orEmpty()
        for (playlistId in playlists) {
            val videos = runCatching { yt.playlistVideos(playlistId) }.getOrNull() ?: continue
            // A video found both by paging and in a playlist keeps its date-paged copy.
            for (video in videos) uploads.putIfAbsent(video.id, video)
        }

        Log.d(
            TAG,
            "${show.title}: ${uploads.size} candidate uploads for ${open.size} of ${recent.size} episodes",
        )

        // Match all recent episodes against the whole candidate set, so episodes we already hold
        // still take part in the assignment. Only the open ones get reported on.
        val openIds = open.mapTo(HashSet()) { it.id }
        // Only the date-paged uploads go to length alignment; playlist-only videos take part in
        // title matching alone.
        val files = matchAll(show, recent, uploads.values.toList(), byDate)
        // Held episodes took part in the assignment but are left out of the result.
        return files.filterKeys { it in openIds }
    }

    /**
     * Title matching first, then duration-sequence alignment for whatever the titles left out.
     */
    private fun matchAll(
        show: ShowEntity,
        episodes: List<EpisodeEntity>,
        videos: List<YtVideo>,
        byDate: List<YtVideo> = videos,
    ): Map<String, String> {
        val episodeRaws = episodes.associate { it.id to prepare(it, show) }
        val uploadRaws = videos.associate { it.id to prepare(it, show) }
        val byTitle = EpisodeMatching.assign(episodeRaws, uploadRaws)

        val byPosition = DurationAlignment.align(
            episodes
                .filter { it.id !in byTitle }
                .map { DurationAlignment.Item(it.id, it.durationSec, it.publishedAt.takeIf { d -> d > 0 }) },
            byDate
                .filter { it.id !in byTitle.values }
                .map { DurationAlignment.Item(it.id, it.durationSec, it.uploadedAt, it.dateApproximate) },
        )
        // Read straight after this align call so the offset belongs to this alignment, not an
        // earlier one.
        val offset = DurationAlignment.lastOffset
        val dur = videos.associate { it.id to it.durationSec }
        val feedDur = episodes.associate { it.id to it.durationSec }

        // Drop title matches whose durations disagree with the offset found by the sequence alignment.
        val kept = if (byPosition.isNotEmpty() && offset != null) {
            byTitle.filter { (ep, vid) ->
                val d = feedDur[ep] ?: 0
                val v = dur[vid] ?: 0
                // Keeps a title match when either duration is unknown or the gap fits the offset:
                // with offset (30, 20.0), a 3600 s episode and a 3700 s video give |3700 - 3600 -
                // 30| = 70, within max(20, 90) = 90, so it stays.
                d <= 0 || v <= 0 || abs(v - d - offset.first) <= max(offset.second, 90.0)
            }
        } else {
            byTitle
        }

        Log.i(
            TAG,
            "${show.title}: ${kept.size} matched by title (${byTitle.size - kept.size} dropped), " +
                "${byPosition.size} by length sequence. Length: ${DurationAlignment.lastReport}",
        )
        // No key or video appears in both maps, because alignment only saw what title matching
        // left unassigned.
        return kept + byPosition
    }

    /**
     * Searches for the episode and returns the best-scoring accepted video, if any.
     */
    override suspend fun matchEpisode(show: ShowEntity, episode: EpisodeEntity): String? {
        val target = prepare(episode, show)
        // A failed search reaches the caller here.
        val results = yt.searchVideos("${show.title} ${episode.title}", 12)

        val channelUrl = show.youtubeChannelId
        return results.map { it to EpisodeMatching.score(target, prepare(it, show)) }
            .filter { (_, score) -> score.accepted }
            .maxByOrNull { (video, score) ->
                // From the show's own channel outranks an equal-scoring result.
                score.total + if (channelUrl != null && video.uploaderUrl == channelUrl) 0.3 else 0.0
            }
            ?.first
            ?.id
    }

    /**
     * Feed dates are never marked approximate; a non-positive date becomes null.
     */
    private fun prepare(e: EpisodeEntity, show: ShowEntity) = EpisodeMatching.prepare(
        EpisodeMatching.Candidate(e.title, e.durationSec, e.publishedAt.takeIf { it > 0 }, false),
        show.title,
    )

    private fun prepare(v: YtVideo, show: ShowEntity) = EpisodeMatching.prepare(
        EpisodeMatching.Candidate(v.title, v.durationSec, v.uploadedAt, v.dateApproximate),
        show.title,
    )

    companion object {
        private const val TAG = "YouTubeMatcher"
        private const val MAX_CANDIDATES = 6
        // Episodes to judge before committing to a channel.
        private const val PROBE_EPISODES = 12

        // Most recent episodes considered in one episode-matching pass.
        private const val MAX_EPISODES = 200

        // Slack before the oldest episode when bounding the upload window.
        private const val WEEK_MS = 604_800_000L

        // Upload pages fetched when matching episodes.
        private const val MAX_PAGES = 40
    }
}
