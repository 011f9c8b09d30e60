package com.cyrora.prism.data.repo

import com.cyrora.prism.data.db.Chapter
import com.cyrora.prism.data.db.ClipEntity
import com.cyrora.prism.data.db.ClipWithEpisode
import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.EpisodeFeedFields
import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.data.db.FolderEntity
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.data.db.ShowFeedFields
import com.cyrora.prism.data.db.ShowWithCounts
import com.cyrora.prism.data.db.chapters
import com.cyrora.prism.data.db.encode
import com.cyrora.prism.data.notify.NewEpisodeNotifier
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.data.source.ChapterSource
import com.cyrora.prism.data.source.DirectoryResult
import com.cyrora.prism.data.source.DirectorySearch
import com.cyrora.prism.data.source.FeedParser
import com.cyrora.prism.data.source.ParsedFeed
import com.cyrora.prism.palette.Palette
import com.cyrora.prism.palette.PaletteRepository

import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Semaphore

/**
 * The single source of truth for the library.
 *
 * Owns the merge from a freshly parsed feed into the database. Everything else is
 * coordination across the DAOs, the feed parser, the directory, and the palette repository.
 */
@Singleton
class PodcastRepository @Inject constructor(
    private val db: PrismDatabase,
    private val feeds: FeedParser,
    private val directory: DirectorySearch,
    private val chapterSource: ChapterSource,
    private val palettes: PaletteRepository,
    private val queue: QueueRepository,
    private val downloads: DownloadRepository,
    private val settings: SettingsRepository,
    private val youtube: YouTubeRepository,
    private val notifier: NewEpisodeNotifier,
) {

    // ── reactive reads ───────────────────────────────────────────────────────────
    fun observeLibrary(): Flow<List<ShowWithCounts>> = db.shows().observeFollowingWithCounts()
    fun observeFollowing(): Flow<List<ShowEntity>> = db.shows().observeFollowing()
    fun observeShow(id: String): Flow<ShowEntity?> = db.shows().observe(id)
    fun observeEpisodes(showId: String): Flow<List<EpisodeEntity>> = db.episodes().observeByShow(showId)
    fun observeLatest(limit: Int = 12): Flow<List<EpisodeWithShow>> = db.episodes().observeLatestUnplayed(limit)
    fun observeResume(): Flow<EpisodeWithShow?> = db.episodes().observeResume()
    fun observeEpisode(id: String): Flow<EpisodeWithShow?> = db.episodes().observeWithShow(id)
    fun observeClipCount(): Flow<Int> = db.clips().observeCount()
    fun observeClips(): Flow<List<ClipWithEpisode>> = db.clips().observeAll()
    fun observeHistory(): Flow<List<EpisodeWithShow>> = db.episodes().observeHistory()

    suspend fun deleteClip(id: Long) = db.clips().delete(id)

    /** Save a clip. Callers supply the seconds, the snippet text, and the source episode. */
    suspend fun addClip(episodeId: String, startSec: Int, endSec: Int, text: String): Long =
        db.clips().insert(
            ClipEntity(
                episodeId = episodeId, startSec = startSec, endSec = endSec,
                text = text,
            )
        )

    suspend fun episode(id: String): EpisodeWithShow? = db.episodes().getWithShow(id)
    suspend fun show(id: String): ShowEntity? = db.shows().get(id)

    // ── directory search ─────────────────────────────────────────────────────────
    suspend fun search(term: String, genreId: Int? = null): List<DirectoryResult> =
        directory.search(term, genreId)

    suspend fun trending(): List<DirectoryResult> = directory.trending()
    suspend fun trendingEpisodes(): List<DirectoryResult> = directory.trendingEpisodes()

    // ── hints ────────────────────────────────────────────────────────────────────
    //
    // Directory results remembered by their trimmed feed URL, so a show created
    // later can still take its title, art and author from the search result when
    // the feed leaves them empty. Kept in memory only.
    private val hints = ConcurrentHashMap<String, DirectoryResult>()

    /**
     * Make sure the show for [feedUrl] is stored, fetching its feed (without
     * following it) when it is not there yet. Returns the show id.
     */
    suspend fun ensureShow(feedUrl: String, hint: DirectoryResult? = null): String {
        // The trimmed URL is both the show id and the key into hints.
        val id = feedUrl.trim()
        if (db.shows().get(id) == null) {
            // The show is stored without following. A hint passed in wins over one remembered
            // earlier.
            refreshFeed(id, hint ?: hints[id], follow = false)
        }
        return id
    }

    /** Remember a search hit under its trimmed feed URL. */
    fun rememberHint(result: DirectoryResult) {
        // A later hit for the same feed URL replaces the earlier one.
        hints[result.feedUrl.trim()] = result
    }

    fun hint(id: String): DirectoryResult? = hints[id]

    // ── follow ───────────────────────────────────────────────────────────────────

    suspend fun setFollowing(showId: String, following: Boolean) {
        // Unknown show ids are ignored.
        val show = db.shows().get(showId) ?: return
        // Unfollowing keeps subscribedAt, while following always stamps it again.
        db.shows().upsert(
            show.copy(
                following = following,
                subscribedAt = if (following) System.currentTimeMillis() else show.subscribedAt,
            )
        )
        // Only look for a YouTube channel when the show has none yet.
        if (following && show.youtubeChannelId == null) youtube.scheduleMatch(showId)
    }

    /** Subscribe to (and import) a feed by URL. */
    suspend fun subscribeByUrl(feedUrl: String): String {
        val id = feedUrl.trim()
        refreshFeed(id, hint = null, follow = true)
        return id
    }

    // ── refresh ──────────────────────────────────────────────────────────────────

    /** Refresh one show from its feed, leaving its follow state untouched. */
    suspend fun refresh(showId: String) = refreshFeed(showId, hint = null, follow = null)

    @Volatile private var lastRefreshAll = 0L

    /**
     * Refresh every followed show, at most four feeds at a time.
     *
     * A feed that fails to refresh does not stop the others.
     */
    suspend fun refreshAll() {
        // The semaphore belongs to this call. Two refreshAll calls running together each get their
        // own four permits.
        val gate = Semaphore(4)
        // Shows to match on YouTube once all feeds are done.
        val matchable = ConcurrentLinkedQueue<String>()
        coroutineScope {
            db.shows().following().map { show ->
                // RefreshFeedWithGate catches inside each async, so a failing feed neither throws
                // out of coroutineScope nor cancels the other refreshes.
                async { RefreshFeedWithGate(gate, this@PodcastRepository, show, matchable)() }
            }.awaitAll()
        }
        // The feeds are in hand now, so the YouTube lookups run as one batch.
        if (matchable.isNotEmpty()) youtube.scheduleMatchBatch(matchable.toList())
        // This is stamped only after every feed has finished, whether it refreshed or failed.
        lastRefreshAll = System.currentTimeMillis()
    }

    /**
     * Refresh everything at most once per [maxAgeMs], fifteen minutes by default.
     */
    suspend fun refreshAllIfDue(maxAgeMs: Long = 15 * 60_000L) {
        // lastRefreshAll starts at 0, so the first call always refreshes. The default age is
        // 900,000 ms.
        if (System.currentTimeMillis() - lastRefreshAll < maxAgeMs) return
        refreshAll()
    }

    /** Persist an edited show (artwork / colours are all carried on the entity). */
    suspend fun updateShow(show: ShowEntity) = db.shows().upsert(show)

    // ── the merge ────────────────────────────────────────────────────────────────

    /**
     * @param hint          Metadata we already own (search result or clicked row),
     *                      used where the feed leaves title, art or author empty.
     * @param follow        true to subscribe, false to store without following,
     *                      null to leave existing follow state untouched.
     * @param matchLater    When given, collects show ids for a batched YouTube match
     *                      instead of scheduling one per show.
     */
    internal suspend fun refreshFeed(
        feedUrl: String,
        hint: DirectoryResult?,
        follow: Boolean?,
        matchLater: MutableCollection<String>? = null,
    ) {
        val existing = db.shows().get(feedUrl)

        val feed = if (existing == null) {
            // Not stored yet: fetch the whole feed.
            feeds.fetch(feedUrl)
        } else {
            // Stored: only fetch when the feed changed. When it did not, just apply
            // the requested follow state and the auto-download.
            val parsed = feeds.fetchIfChanged(feedUrl) ?: run {
                // An unchanged feed returns here, so there is no palette, episode merge,
                // lastRefreshedAt stamp or YouTube match. Only follow = true is applied; follow =
                // false leaves the show as it is.
                if (follow == true && !existing.following) setFollowing(feedUrl, true)
                // The show is read again so autoDownload sees the following flag that setFollowing
                // just wrote, not the older existing copy.
                db.shows().get(feedUrl)?.let { autoDownload(it) }
                return
            }
            parsed
        }

        // Prefer live values, then the directory hint, then whatever was already saved.
        val artUrl = feed.artUrl
            ?: hint?.artUrl
            ?: existing?.artUrl
        // The final fallback is the feed URL, so a title is set even when the feed, the hint and
        // the stored row give none.
        val title  = feed.title.ifBlank { hint?.title ?: existing?.title ?: feedUrl }

        val palette = palettes.paletteFor(artUrl, title)

        // A new show starts unfollowed, so follow = null stores it unfollowed.
        val base = existing ?: ShowEntity(
            id = feedUrl, title = title, author = "", description = "", artUrl = artUrl,
            rssUrl = feedUrl, link = feed.link, following = false,
        )
        val show = base.copy(
            title = title,
            author = feed.author.ifBlank { hint?.author ?: base.author },
            description = feed.description,
            artUrl = artUrl,
            link = feed.link,
            accent = palette.accent, accent2 = palette.accent2, deep = palette.deep,
            avgL = palette.avgL, paletteFromTitle = palette.origin == Palette.Origin.TITLE_HASH,
            following = follow ?: base.following,
            subscribedAt = if (follow == true && existing?.following != true) {
                // The time is set only on the change from not following to following. Asking to
                // follow a show already followed keeps its original subscribedAt.
                System.currentTimeMillis()
            } else base.subscribedAt,
            lastRefreshedAt = System.currentTimeMillis(),
        )

        if (existing == null) {
            db.shows().upsert(show)
        } else {
            // A known show is written through ShowFeedFields instead of an upsert of the whole
            // copy. That copy was built from a row read before the network fetch, and columns
            // outside ShowFeedFields are not sent.
            db.shows().updateFeedFields(
                ShowFeedFields(
                    show.id, show.title, show.author, show.description, show.artUrl, show.link,
                    show.accent, show.accent2, show.deep, show.avgL, show.paletteFromTitle,
                    show.following, show.subscribedAt, show.lastRefreshedAt,
                )
            )
        }

        val newEpisodeIds = mergeEpisodes(show, feed)

        // Look for YouTube matches when a followed show got new episodes or has
        // never been matched.
        if (show.following &&
            (newEpisodeIds.isNotEmpty() || (existing?.youtubeMatchedAt ?: 0L) == 0L)) {
            // Under refreshAll the ids are collected and matched in one batch once every feed is
            // done. A first import that follows has no youtubeMatchedAt, which counts as 0, so it
            // is always scheduled.
            if (matchLater != null) matchLater.add(show.id) else youtube.scheduleMatch(show.id)
        }

        // New episodes from a feed we already follow get delivered on arrival,
        // never from a show being imported for the first time.
        val isNewArrival = existing != null && show.following
        // A first import (existing is null) never queues or notifies, even when it subscribes, so
        // a new subscription does not push every episode in the feed.
        if (isNewArrival && newEpisodeIds.isNotEmpty()) {
            val cfg = settings.current()
            if (cfg.autoAddNew && show.autoQueueNew) {
                newEpisodeIds.forEach { queue.addNew(it) }
            }
            // This runs after the auto-queue step above, so an episode that addNew has just put in
            // the waiting queue is not announced.
            if (show.notifyNew) {
                // Never announce something already sitting in the queue.
                newEpisodeIds.forEach { id -> if (queue.waitingRow(id) == null) db.episodes().getWithShow(id)?.let { notifier.notify(it) } }
            }
        }

        autoDownload(show)
    }

    /** Keep [show].autoDownloadCount of its newest unplayed episodes on disk. */
    private suspend fun autoDownload(show: ShowEntity) {
        if (!show.following || show.autoDownloadCount <= 0) return
        // The newest N are picked before filtering, so played episodes and those with a non-zero
        // downloadState still take up slots. With a count of 3 and the newest episode played, at
        // most two are enqueued.
        db.episodes().byShow(show.id)
            .sortedWith(EpisodeByPublishedAtDescending())
            .take(show.autoDownloadCount)
            .filter { !it.played && it.downloadState == 0 }
            .forEach { downloads.enqueue(it.id, true) }
    }

    /**
     * Insert genuinely-new episodes and refresh metadata on the ones we already have,
     * without ever touching the user-owned fields (played, position, downloads, lock).
     *
     * @return the ids that were not in the database before this refresh.
     */
    private suspend fun mergeEpisodes(show: ShowEntity, feed: ParsedFeed): List<String> {
        val stored = db.episodes().byShow(show.id)
        val storedById = stored.associateBy { it.id }

        // Membership here is by guid. storedById is keyed by the derived id, which episodeId
        // builds from the same guid.
        val freshIds = feed.episodes.mapTo(HashSet()) { it.guid }

        // Stored episodes the feed no longer carries. They are kept, and still
        // count when numbering.
        val removed = storedById.values.filter { it.guid !in freshIds }

        // Every known episode as (guid, publish date, season).
        val knownAll = feed.episodes.map { Triple(it.guid, it.publishedAt, it.season) } +
            removed.map { Triple(it.guid, it.publishedAt, it.season) }

        // Date-based numbers are only used when every known episode has a date.
        val datedMerge = knownAll.all { it.second > 0 }
        // This needs more than one distinct season among the feed's own episodes. If every episode
        // says season 1, the feed counts as unseasoned and the stored season is null. Date numbers
        // count removed episodes too. With stored episodes from January, February and March and a
        // feed that has dropped January, February and March keep the numbers 2 and 3.
        val seasonBased = feed.episodes.mapNotNull { it.season }.distinct().size > 1

        // Numbers by publish date, starting at 1.
        val dated = knownAll.filter { it.second > 0 }
            .sortedWith(MergeEpisodesBySecond())
            .mapIndexed { i, e -> e.first to (i + 1) }.toMap()

        // Feeds with more than one season are numbered within each season.
        val bySeason = knownAll.filter { seasonBased && it.third != null && it.second > 0 }
            .groupBy { it.third }
            .flatMap { (_, eps) ->
                eps.sortedWith(MergeEpisodesBySecond()).mapIndexed { i, e -> e.first to (i + 1) }
            }.toMap()

        val newIds = ArrayList<String>()

        val episodes = feed.episodes.map { parsed ->
            val id = episodeId(show.id, parsed.guid)
            val prior = storedById[id]

            if (prior == null) newIds += id

            // Seasons only count when the feed has more than one. Without a number
            // from the feed, one is derived within the season, or else by date.
            val seasonNumber = if (seasonBased) parsed.season else null
            // A number from the feed always wins. Without one, a season-based feed takes its
            // number from bySeason only, even when that map has no entry because the episode has
            // no date. The date numbers are used only for feeds without seasons, and only when
            // every known episode has a date. Within a season, bySeason numbers follow publish
            // order.
            val number = parsed.itunesEpisode
                ?: if (seasonNumber != null) bySeason[parsed.guid]
                else if (datedMerge) dated[parsed.guid]
                else null

            // A zero or negative duration from the feed keeps the stored duration. chaptersData is
            // carried into the entity but is not among the fields written for known rows.
            EpisodeEntity(
                id = id, showId = show.id, guid = parsed.guid,
                number = number,
                season = seasonNumber,
                title = parsed.title, publishedAt = parsed.publishedAt,
                durationSec = parsed.durationSec.takeIf { it > 0 } ?: prior?.durationSec ?: 0,
                enclosureUrl = parsed.enclosureUrl, enclosureType = parsed.enclosureType,
                enclosureLength = parsed.enclosureLength,
                artUrl = parsed.artUrl,
                showNotesHtml = parsed.showNotesHtml,
                chaptersUrl = parsed.chaptersUrl,
                chaptersData = prior?.chaptersData,
                transcriptUrl = parsed.transcriptUrl,

                // Carried over from the stored row on every refresh.
                youtubeVideoId = prior?.youtubeVideoId,
                youtubeCheckedAt = prior?.youtubeCheckedAt ?: 0L,
                youtubeLocked = prior?.youtubeLocked ?: false,
                youtubeRejected = prior?.youtubeRejected,
                resolvedSource = prior?.resolvedSource ?: "RSS",
                positionSec = prior?.positionSec ?: 0,
                played = prior?.played ?: false,
                lastPlayedAt = prior?.lastPlayedAt,
                downloadState = prior?.downloadState ?: 0,
                downloadedBytes = prior?.downloadedBytes ?: 0L,
                localPath = prior?.localPath,
                downloadSource = prior?.downloadSource ?: "RSS",
                addedAt = prior?.addedAt ?: System.currentTimeMillis(),
            )
        }

        // New rows are inserted whole; known rows only get their feed columns
        // rewritten, so user state is never overwritten.
        db.episodes().insertAll(episodes.filter { it.id !in storedById })
        // Rows are split on storedById, the same test that fills newIds, so the inserted rows and
        // the returned ids match.
        db.episodes().updateFeedFields(
            episodes.filter { it.id in storedById }.map {
                EpisodeFeedFields(
                    it.id, it.number, it.season, it.title, it.publishedAt, it.durationSec,
                    it.enclosureUrl, it.enclosureType, it.enclosureLength, it.artUrl,
                    it.showNotesHtml, it.chaptersUrl, it.transcriptUrl,
                )
            }
        )

        return newIds
    }

    // ── user actions on episodes ─────────────────────────────────────────────────

    suspend fun setPlayed(episodeId: String, played: Boolean) {
        db.episodes().setPlayed(episodeId, played)
        // Marking an episode unplayed only updates its row.
        if (!played) return
        // A played episode is handed to the download repository.
        downloads.onPlayed(episodeId)
    }

    suspend fun showsById(ids: List<String>): Map<String, ShowEntity> =
        db.shows().getMany(ids).associateBy { it.id }

    // ── bulk actions ─────────────────────────────────────────────────────────────

    /**
     * Snapshot the given episodes so a destructive bulk action can be undone.
     *
     * Download state is captured as a boolean: the undo re-enqueues whichever were
     * downloaded, which means fetching them again.
     */
    suspend fun snapshotEpisodes(ids: Collection<String>): List<EpisodeSnapshot> =
        ids.mapNotNull { id ->
            val e = db.episodes().get(id) ?: return@mapNotNull null
            // Only downloadState 3 counts as downloaded; any other state restores as not
            // downloaded.
            EpisodeSnapshot(e.id, e.played, e.positionSec, e.downloadState == 3)
        }

    suspend fun restoreEpisodes(snapshots: List<EpisodeSnapshot>) {
        snapshots.forEach { s ->
            db.episodes().restorePlay(s.id, s.played, s.positionSec)
            // An episode is re-enqueued only when its downloadState is 0 at restore time. An
            // episode in any other state is left alone.
            if (s.downloaded && db.episodes().get(s.id)?.downloadState == 0) {
                downloads.enqueue(s.id)
            }
        }
    }

    data class EpisodeSnapshot(val id: String, val played: Boolean, val positionSec: Int, val downloaded: Boolean)

    suspend fun snapshotShows(ids: Collection<String>): List<ShowEntity> = ids.mapNotNull { db.shows().get(it) }
    /**
     * The whole snapshot is upserted, writing back every column as it was captured.
     */
    suspend fun restoreShows(shows: List<ShowEntity>) = shows.forEach { db.shows().upsert(it) }

    /** Folders the user has defined, in their chosen order. */
    fun observeFolders(): Flow<List<FolderEntity>> = db.folders().observeAll()

    suspend fun createFolder(name: String, showIds: List<String> = emptyList()): Long {
        // The folder is placed one after the current highest position.
        val id = db.folders().insert(FolderEntity(name = name.trim(), position = (db.folders().maxPosition() ?: -1) + 1))
        if (showIds.isNotEmpty()) db.folders().fileShows(showIds, id)
        return id
    }

    suspend fun renameFolder(id: Long, name: String) = db.folders().rename(id, name.trim())

    suspend fun deleteFolder(id: Long) {
        // Shows are filed out of the folder before the folder row is deleted.
        db.folders().emptyFolder(id)
        db.folders().delete(id)
    }

    suspend fun fileShows(showIds: List<String>, folderId: Long?) = db.folders().fileShows(showIds, folderId)

    suspend fun setAutoQueue(showIds: List<String>, on: Boolean) = db.shows().setAutoQueue(showIds, on)
    suspend fun setAutoDownload(showIds: List<String>, count: Int) = db.shows().setAutoDownload(showIds, count)

    suspend fun setSponsorBlock(showIds: List<String>, on: Boolean) = db.shows().setSponsorBlock(showIds, on)

    /** Mark every episode of the named shows played, except [except]. */
    suspend fun markShowsPlayed(showIds: List<String>, except: String? = null) {
        showIds.forEach { markAllPlayed(it, except = except) }
    }

    /** The currently-unplayed episode ids across a set of shows, for undo capture. */
    suspend fun unplayedIn(showIds: Collection<String>, except: String? = null): List<String> =
        showIds.flatMap { sid -> db.episodes().byShow(sid).filter { !it.played && it.id != except }.map { it.id } }

    suspend fun unfollow(showIds: List<String>) = showIds.forEach { setFollowing(it, false) }

    suspend fun setPlayed(episodeIds: Collection<String>, played: Boolean) =
        episodeIds.forEach { setPlayed(it, played) }

    suspend fun markAllPlayed(showId: String, except: String? = null) {
        // Each id goes through setPlayed, so downloads.onPlayed runs for every episode marked.
        db.episodes().byShow(showId).filter { !it.played && it.id != except }
            .map { it.id }
            .let { setPlayed(it, true) }
    }

    suspend fun savePosition(episodeId: String, positionSec: Int) =
        db.episodes().updatePosition(episodeId, positionSec)

    /** Record the duration reported by the player. */
    suspend fun updateDuration(episodeId: String, durationSec: Int) =
        db.episodes().updateDuration(episodeId, durationSec)

    // ── chapters ─────────────────────────────────────────────────────────────────

    /**
     * Resolve chapters for the given episode, using the stored copy first and the
     * network only when we have nothing. A fetched list is stored for next time.
     *
     * A failed fetch or a missing chapters URL returns an empty list, so a missing
     * chapter strip never stops playback.
     */
    suspend fun chapters(episodeId: String): List<Chapter> {
        val episode = db.episodes().get(episodeId) ?: return emptyList()
        // Any stored value, even an encoded empty list, stops the network fetch.
        if (episode.chaptersData != null) return episode.chapters()

        val url = episode.chaptersUrl ?: return emptyList()
        // A failed or null fetch is not stored, so the next call tries again.
        val fetched = runCatching { chapterSource.fetch(url) }.getOrNull() ?: return emptyList()

        // An empty fetched list is stored as well, so later calls return it without fetching.
        db.episodes().setChapters(episodeId, fetched.encode())
        return fetched
    }

    companion object {
        /**
         * Stable episode id derived from showId and guid: the first 12 bytes of the
         * SHA-1 of "showId|guid", as hex. The same episode keeps its id across refreshes.
         */
        fun episodeId(showId: String, guid: String): String {
            val bytes = MessageDigest.getInstance("SHA-1")
                .digest("$showId|$guid".toByteArray())
            // Twelve bytes give a 24-character lowercase hex id. Each byte is written as two
            // digits, so a negative byte such as -1 prints as "ff". Changing the hash, the length
            // or the "|" separator gives every stored episode a new id, and the next refresh would
            // then report all of them as new.
            return bytes.take(12).joinToString("") { "%02x".format(it) }
        }
    }
}
