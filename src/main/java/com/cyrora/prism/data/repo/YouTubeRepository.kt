package com.cyrora.prism.data.repo

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.data.source.YouTubeChannelRef
import com.cyrora.prism.data.source.YouTubeMatcher
import com.cyrora.prism.data.source.youtube.YouTubeClient
import com.cyrora.prism.data.source.youtube.YtChannel
import com.cyrora.prism.data.source.youtube.YtVideo
import com.cyrora.prism.data.work.YouTubeMatchWorker
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.abs

/**
 * Wires YouTube into the app: matches shows to YouTube channels ([scheduleMatch]),
 * looks up candidate videos for episodes and moves downloads between transports.
 */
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

    /**
     * Singleton-wide mutex that is not reentrant, so code running under it must not call matchShow
     * again.
     */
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
            Log.w(TAG, "Refresh: matching failed for $showId", e)
        }

        val afterRows = db.episodes().byShow(showId)
        val matchedAfter = afterRows.count { it.youtubeVideoId != null }

        // Matched episodes whose stored segments are all `_none` (or absent),
        // newest first, capped at 30 per refresh.
        var detected = 0
        val toReview = afterRows
            .filter { it.youtubeVideoId != null }
            .sortedWith(RefreshShowNewestFirst())
            .filter { ep ->
                db.segments().forVideo(ep.youtubeVideoId!!).all { it.category == "_none" }
            }
            .take(SEGMENT_REFRESH_LIMIT)
        toReview.forEach { ep ->
            val vid = ep.youtubeVideoId!!
            if (segments.segments(vid, true).isNotEmpty()) detected++
        }

        upgradeDownloads(showId)

        return RefreshResult(
            newlyMatched = (matchedAfter - matchedBefore).coerceAtLeast(0),
            newlySegmented = detected,
            checked = toReview.size,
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

    /** Links a show to a YouTube channel, clearing old matches, then schedules a fresh match. */
    suspend fun setChannel(showId: String, channel: YouTubeChannelRef) {
        // Matches are cleared before the new channel is stored, so those from the previous channel
        // don't survive the switch.
        db.episodes().clearYouTubeMatches(showId)
        db.shows().setYouTubeChannel(showId, channel.url, channel.name)
        db.shows().setSourcePref(showId, "YOUTUBE", true)
        scheduleMatch(showId, force = false, replace = true)
    }

    suspend fun findChannels(query: String): List<YtChannel> = yt.resolveChannel(query)

    /** Runs the match for a show while holding the repository lock. */
    suspend fun matchShow(showId: String, force: Boolean = false): Int = lock.withLock {
        matchShowLocked(showId, force)
    }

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
                Log.i(TAG, "${show.title}: channel = $found")
            }
            // Without a channel there is nothing to match against.
            if (channelUrl == null) {
                // Stamping here delays the next lookup by REDISCOVER_INTERVAL_MS.
                db.shows().setYouTubeMatchedAt(showId)
                return 0
            }

            // --- episodes --------------------------------------------------------------
            val unmatched = episodes.filter { it.youtubeVideoId == null && !it.youtubeLocked }
            // Only these episodes take a title match. Episodes the user manually re-linked are
            // excluded from auto-matching entirely (not just from the rejected list) — an
            // automatic retry must never displace a manual fix.
            val unmatchedIds = unmatched.mapTo(HashSet()) { it.id }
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
            // `matchEpisodes` receives every episode, so locked or already-matched episodes and
            // already-claimed videos are filtered out here.
            val titleResolved = titleMatches.filter { (episodeId, videoId) ->
                videoId !in matchedVideoIds && episodeId in unmatchedIds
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
                .sortedWith(NewestFirst())
                .take(SEARCH_FALLBACK)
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
                TAG,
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
            val inChain = episodes.sortedWith(NewestFirst()).take(5)
            // A match from this run wins over the stored id. Episodes with neither are skipped.
            inChain.mapNotNull { resolved[it.id] ?: it.youtubeVideoId }
                .forEach { segments.segments(it) }
            resolved.size
        } finally {
            // Runs on failure too, so the show never stays marked as matching.
            _matching.update { it - showId }
        }
    }

    suspend fun checkBeforeDownload(episodeId: String) {
        // Unknown episodes are silently ignored.
        val row = db.episodes().getWithShow(episodeId) ?: return
        val ep = row.episode
        // An episode that already has a video ID or is locked is left untouched.
        if (ep.youtubeVideoId != null || ep.youtubeLocked) return
        // Skip episodes that were checked within the last hour
        if (ep.youtubeCheckedAt > 0 &&
            System.currentTimeMillis() - ep.youtubeCheckedAt < HOUR_MS) return
        db.episodes().setYouTubeMatch(ep.id, null, 0L)
        // Errors from matchShow are only logged and never reach the caller.
        try {
            matchShow(row.show.id)
        } catch (e: Throwable) {
            Log.w(TAG, "Check before download failed", e)
        }
    }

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
        Log.i(TAG, "Re-check: ${toClear.size} shows")
        for (showId in toClear) {
            // Failures are caught per show so one failing match doesn't stop the rest.
            try { matchShow(showId) } catch (e: Throwable) {
                Log.w(TAG, "Re-check failed for $showId", e)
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
        Log.i(TAG, "Re-check done: $withSegments of ${ids.size} queued episodes have SponsorBlock segments")
    }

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
            .onFailure { Log.w(TAG, "Episode search failed", it) }
            .getOrNull()
        // A match equal to the id the user rejected is dropped, so a rejection is never undone by
        // a new search.
        val videoId = found?.takeIf { it != row.episode.youtubeRejected }
        db.episodes().setYouTubeOverride(episodeId, videoId, false, row.episode.youtubeRejected)
        if (videoId == null) return null
        // A found match switches the show to YouTube unless the user chose a source, then upgrades its downloads.
        if (!row.show.sourcePrefUserSet && row.show.sourcePref != "YOUTUBE") {
            // Not marked user-set, so a later match or user choice can still change it.
            db.shows().setSourcePref(row.show.id, "YOUTUBE", userSet = false)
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
        db.episodes().setYouTubeOverride(episodeId, videoId = null, locked = true, rejected = reject)
        redownloadIfNeeded(episode, wantYouTube = false)
    }

    /** Record the chosen videoId as the locked override for the episode. */
    suspend fun pickVideo(episodeId: String, videoId: String) {
        // An unknown episodeId writes nothing.
        val ep = db.episodes().getWithShow(episodeId) ?: return
        // If another episode in this show already holds this videoId, clear it there first.
        db.episodes().byVideo(ep.episode.showId, videoId)
            .filter { it.id != episodeId }
            .forEach { other ->
                db.episodes().setYouTubeOverride(
                    other.id,
                    videoId = null,
                    locked = other.youtubeLocked,
                    rejected = videoId,
                )
            }
        // Runs after the clearing loop, so within the show only this episode ends up holding
        // videoId.
        db.episodes().setYouTubeOverride(
            episodeId,
            videoId,
            locked = true,
            // Keep the previous pick (or previous rejection) as rejected, unless it is the new video.
            rejected = ep.episode.youtubeVideoId?.takeIf { it != videoId }
                ?: ep.episode.youtubeRejected?.takeIf { it != videoId },
        )

        // Bump the show's source preference to YOUTUBE only if the user hasn't set one explicitly.
        if (!ep.show.sourcePrefUserSet && ep.show.sourcePref != "YOUTUBE") {
            // userSet = false keeps sourcePrefUserSet false, so this automatic bump never blocks a
            // later explicit choice.
            db.shows().setSourcePref(ep.show.id, "YOUTUBE", userSet = false)
        }

        // The return value is ignored.
        segments.segments(videoId)

        // Re-read the show, whose preference may have just been changed above.
        val fresh = db.shows().get(ep.episode.showId)
        redownloadIfNeeded(ep.episode, fresh?.sourcePref == "YOUTUBE")
    }

    /** Wipe the user's override and re-run matching for the episode's show. */
    suspend fun resetOverride(episodeId: String) {
        val ep = db.episodes().get(episodeId) ?: return
        // Don't seed the "rejected" slot with the video we're unpicking, so auto-pick is
        // free to choose it again.
        db.episodes().setYouTubeOverride(episodeId, videoId = null, locked = false, rejected = null, at = 0L)
        // A failed re-match is only logged, so the reset stays written and the redownload check
        // still runs.
        runCatching { matchShow(ep.showId) }
            .onFailure { Log.w(TAG, "Re-match failed", it) }

        // Re-match may have cached a different videoId on this episode.
        val fresh = db.episodes().get(episodeId) ?: return
        // ep is the snapshot read before the reset; redownload only when re-matching assigned a
        // video and the show prefers YouTube.
        redownloadIfNeeded(ep, fresh.youtubeVideoId != null &&
            db.shows().get(ep.showId)?.sourcePref == "YOUTUBE")
    }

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
                .onFailure { Log.w(TAG, "Channel uploads failed", it) }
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
            .onFailure { Log.w(TAG, "Video search failed", it) }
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
        if (show != null && show.youtubeChannelId == null) scheduleMatch(showId, force = true)
        upgradeDownloads(showId)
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
        // Minimum gap between two search attempts for one episode.
        const val RETRY_INTERVAL_MS = 3 * 24 * 3_600_000L
        // How long a show without a channel waits before its channel is looked up again.
        const val REDISCOVER_INTERVAL_MS = 7 * 24 * 3_600_000L
    }
}
