package com.cyrora.prism.data.repo

import android.util.Log
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.data.source.YouTubeMatcher
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

@Singleton
class YouTubeRepository @Inject constructor(
    private val db: PrismDatabase,
    private val matcher: YouTubeMatcher,
    private val settings: SettingsRepository,
    private val segments: SegmentRepository,
) {
    private companion object {
        // Minimum gap between two search attempts for one episode.
        const val RETRY_INTERVAL_MS = 3 * 24 * 3_600_000L
        // How long a show without a channel waits before its channel is looked up again.
        const val REDISCOVER_INTERVAL_MS = 7 * 24 * 3_600_000L
    }

    private val _matching = MutableStateFlow<Set<String>>(emptySet())

    private suspend fun matchShowLocked(showId: String, force: Boolean): Int {
        // A missing show returns 0 before it is marked as matching.
        val show = db.shows().get(showId) ?: return 0
        _matching.update { it + showId }
        return try {
            val episodes = db.episodes().byShow(showId)

            // --- channel: (re)discover when forced or overdue ---------------------------
            var channelUrl = show.youtubeChannelId
            // A known channel is only looked up again when forced.
            val rediscoverDue = channelUrl == null &&
                System.currentTimeMillis() - show.youtubeMatchedAt > REDISCOVER_INTERVAL_MS
            if (force || rediscoverDue) {
                val found = matcher.matchShow(show, episodes)
                channelUrl = found?.url
                db.shows().setYouTubeChannel(showId, found?.url, found?.name)
                Log.i("YouTubeRepo", "${show.title}: channel = $found")
            }
            // Without a channel there is nothing to match against.
            if (channelUrl == null) {
                // Stamping here delays the next lookup by REDISCOVER_INTERVAL_MS.
                db.shows().setYouTubeMatchedAt(showId)
                return 0
            }

            // --- episodes --------------------------------------------------------------
            val unmatched = episodes.filter { it.youtubeVideoId == null && !it.youtubeLocked }
            // Episodes the user manually re-linked are excluded from auto-matching entirely
            // (not just from the rejected list) — an automatic retry must never displace a
            // manual fix.
            val locked = episodes.filter { it.youtubeLocked }.mapTo(HashSet()) { it.id }
            // Video ids already linked or rejected on any episode. New matches must avoid them so
            // one video never lands on two episodes and a rejected video is not linked again.
            val matchedVideoIds = episodes.mapNotNull { it.youtubeVideoId }.toSet() +
                episodes.mapNotNull { it.youtubeRejected }

            // Title match first.
            val titleMatches = if (unmatched.isEmpty()) {
                emptyMap<String, String>()
            } else {
                matcher.matchEpisodes(show, channelUrl, episodes)
            }
            // `matchEpisodes` receives every episode, so locked episodes and already-claimed
            // videos are filtered out here.
            val titleResolved = titleMatches.filter { (episodeId, videoId) ->
                videoId !in matchedVideoIds && episodeId !in locked
            }
            val now = System.currentTimeMillis()
            for ((episodeId, videoId) in titleResolved) {
                db.episodes().setYouTubeMatch(episodeId, videoId, now)
            }

            // Leftovers: the newest unmatched episodes not tried within RETRY_INTERVAL_MS get
            // one search each; every attempt stamps youtubeCheckedAt.
            val searchResolved = HashMap<String, String>()
            val searchCandidates = unmatched
                .filter { it.id !in titleResolved && now - it.youtubeCheckedAt > RETRY_INTERVAL_MS }
                .sortedByDescending { it.publishedAt }
                .take(8)
            for (episode in searchCandidates) {
                // A failing search counts as no match for that episode only. The loop continues,
                // and the episode is still stamped as checked.
                val videoId = runCatching {
                    // Pass the channel found in this run, because `show` still holds the value
                    // read before discovery.
                    matcher.matchEpisode(show.copy(youtubeChannelId = channelUrl), episode)
                }.getOrNull()
                if (videoId != null && videoId !in matchedVideoIds &&
                    videoId !in titleResolved.values && videoId !in searchResolved.values
                ) {
                    searchResolved[episode.id] = videoId
                }
                // Writes null when nothing was found, so the attempt still sets `youtubeCheckedAt`
                // and the retry interval applies.
                db.episodes().setYouTubeMatch(episode.id, searchResolved[episode.id], now)
            }
            val resolved = titleResolved + searchResolved

            // Stamp the remaining due episodes as checked without a match.
            val due = unmatched.filter {
                it.id !in resolved && YouTubeMatcher.due(it.publishedAt, it.youtubeCheckedAt, now)
            }
            for (episode in due) {
                db.episodes().setYouTubeMatch(episode.id, null, now)
            }
            db.shows().setYouTubeMatchedAt(showId, now)
            Log.i(
                "YouTubeRepo",
                "${show.title}: matched ${resolved.size} of ${unmatched.size} unmatched " +
                    "episodes (${searchResolved.size} by search)",
            )

            // --- per-show auto-switch ----------------------------------------------------
            // Only shows that have YouTube matches are promoted, only when preferYouTube is
            // on, and never over a manual choice.
            val hasAnyMatch = resolved.isNotEmpty() ||
                episodes.any { it.youtubeVideoId != null }
            if (hasAnyMatch && !show.sourcePrefUserSet &&
                settings.current().preferYouTube &&
                show.sourcePref != "YOUTUBE"
            ) {
                db.shows().setSourcePref(showId, "YOUTUBE", userSet = false)
            }

            // Let downloads pick up the new matches.
            upgradeDownloads(showId)

            // --- paywall segmentation ------------------------------------------------------
            // Fetch segments for the videos of the five newest episodes.
            val inChain = episodes.sortedByDescending { it.publishedAt }.take(5)
            // A match from this run wins over the stored id. Episodes with neither are skipped.
            inChain.mapNotNull { resolved[it.id] ?: it.youtubeVideoId }
                .forEach { segments.segments(it) }
            resolved.size
        } finally {
            // Runs on failure too, so the show never stays marked as matching.
            _matching.update { it - showId }
        }
    }
}
