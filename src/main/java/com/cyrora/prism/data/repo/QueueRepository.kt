package com.cyrora.prism.data.repo

import android.content.Context
import android.util.Log
import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.db.QueueItemEntity
import com.cyrora.prism.data.db.YouTubeWaitEntity
import com.cyrora.prism.data.notify.NewEpisodeNotifier
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.data.work.YouTubeWaitWorker
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class QueueRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val db: PrismDatabase,
    private val downloads: DownloadRepository,
    private val settings: SettingsRepository,
    private val youtube: YouTubeRepository,
    private val segments: SegmentRepository,
    private val notifier: NewEpisodeNotifier,
) {
    private val lock = Mutex()
    /**
     * With SupervisorJob, one failed background task doesn't cancel the scope for later launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Kick off whatever a queued episode needs to play offline:
     * resolve its YouTube mirror, then start fetching it. Fire-and-forget —
     * the queue action returns immediately and this runs in the background.
     */
    fun prepareOffline(episodeId: String, anyNetwork: Boolean = false) {
        scope.launch {
            youtube.checkBeforeDownload(episodeId)
            downloads.enqueue(episodeId, !anyNetwork)
        }
    }

    fun observe(): Flow<List<EpisodeWithShow>> = db.queue().observe()

    /** The queue in order, read once (the media browser's "Up next" folder). */
    suspend fun upNext(): List<EpisodeWithShow> = observe().first()

    /**
     * A user-initiated add: joins the hold lane when the show waits for
     * YouTube, otherwise goes where the user asked ([place]).
     */
    suspend fun enqueue(episodeId: String) {
        if (shouldWait(episodeId)) hold(episodeId, "MANUAL")
        else place(episodeId, "MANUAL")
    }

    /**
     * An automatic add: joins the hold lane when the show waits for
     * YouTube, otherwise goes to the end of the queue.
     */
    suspend fun addNew(episodeId: String) {
        if (shouldWait(episodeId)) hold(episodeId, "AUTO")
        else add(episodeId)
    }

    /** Where a ready episode lands in its lane, per queue-adds-to-top (manual adds only). */
    private suspend fun place(episodeId: String, origin: String) {
        // AUTO origins always append, whatever the setting says.
        val top = origin == "MANUAL" && settings.current().queueAddsToTop
        if (top) playNext(episodeId) else add(episodeId)
    }

    // -------- the "Awaiting YouTube" hold lane --------

    fun observeWaiting(): Flow<List<EpisodeWithShow>> = db.waiting().observe()

    fun observeWaitingRows(): Flow<List<YouTubeWaitEntity>> = db.waiting().observeRows()

    /**
     * Whether adding this episode should HOLD it: the show's flag is on,
     * not already played, and no usable YouTube stream yet — no match,
     * or a match whose sponsor skips haven't arrived.
     */
    private suspend fun shouldWait(episodeId: String): Boolean {
        val ews = db.episodes().getWithShow(episodeId) ?: return false
        // Played episodes and shows without the flag are never held. An unknown episode isn't held
        // either.
        if (!ews.show.waitForYouTube || ews.episode.played) return false
        // No grace period applies with matchedAt = 0.
        return !readyNow(ews, matchedAt = 0)
    }

    /**
     * Whether the episode can play from YouTube now: locked, matched with
     * SponsorBlock off, matched with segments present, or past the grace
     * period since [matchedAt].
     */
    private suspend fun readyNow(ews: EpisodeWithShow, matchedAt: Long): Boolean {
        val episode = ews.episode
        if (episode.youtubeLocked) return true
        val videoId = episode.youtubeVideoId ?: return false
        if (!ews.show.sponsorBlockEnabled) return true
        val segs = db.segments().forVideo(videoId)
        // Rows whose category is "_none" don't count as segments, so a list holding only those
        // still waits for the grace period.
        if (segs.any { it.category != "_none" }) return true
        // Grace: once SEGMENT_GRACE_MS has passed since the match, play without segments.
        return matchedAt > 0 && System.currentTimeMillis() - matchedAt >= SEGMENT_GRACE_MS
    }

    /** Moves the episode out of the queue into the hold lane and checks it right away. */
    suspend fun hold(episodeId: String, origin: String = "MANUAL") {
        lock.withLock {
            db.queue().remove(episodeId)
            // An existing row is kept as is, so a repeated hold doesn't reset its origin or
            // restart its grace clock from matchedAt.
            db.waiting().upsert(
                db.waiting().get(episodeId)
                    ?: YouTubeWaitEntity(episodeId, System.currentTimeMillis(), origin, matchedAt = 0),
            )
        }
        // Scheduling and the inline check run after the lock is released. checkWaiting can reach
        // place, and add or playNext take the same Mutex, which is not reentrant, so running it
        // inside withLock would deadlock.
        YouTubeWaitWorker.schedule(context)
        scope.launch { checkWaiting(listOf(episodeId)) }
    }

    /** Leaves the hold lane now and lands per [place]. */
    suspend fun releaseNow(episodeId: String) {
        // This isn't under the lock because place takes it itself. An episode that isn't in the
        // lane is ignored.
        val row = db.waiting().get(episodeId) ?: return
        db.waiting().remove(episodeId)
        place(episodeId, row.origin)
    }

    /** Drops the episode from the hold lane. */
    suspend fun stopWaiting(episodeId: String) {
        db.waiting().remove(episodeId)
    }

    /** Puts a hold-lane row back, taking the episode out of the queue. */
    suspend fun restoreWaiting(row: YouTubeWaitEntity) {
        db.queue().remove(row.episodeId)
        db.waiting().upsert(row)
        YouTubeWaitWorker.schedule(context)
    }

    suspend fun waitingRow(episodeId: String): YouTubeWaitEntity? = db.waiting().get(episodeId)

    /**
     * Re-check the hold lane, also run inline right after a hold:
     *  - rows whose episode is gone, already queued or played leave the lane;
     *  - unmatched, unlocked episodes get their match reset and their
     *    shows are matched again;
     *  - rows that are ready per [readyNow] are released via [place].
     *
     * @param only restrict the check to these episode IDs.
     * @return the number still held.
     */
    suspend fun checkWaiting(only: List<String>? = null): Int {
        val rows = db.waiting().all().filter { only == null || it.episodeId in only }
        val queued = db.queue().all().mapTo(HashSet()) { it.episodeId }
        val rematchShowIds = mutableSetOf<String>()
        rows.forEach { row ->
            val ews = db.episodes().getWithShow(row.episodeId)
            val stale = ews == null
            // Already queued or played means the wait is over, so the row just leaves the lane.
            val done = ews != null &&
                (row.episodeId in queued || ews.episode.played)
            if (stale || done) {
                db.waiting().remove(row.episodeId)
                return@forEach
            }
            // Reset the match so the show's next match looks this episode up again.
            if (ews!!.episode.youtubeVideoId == null &&
                !ews.episode.youtubeLocked
            ) {
                db.episodes().setYouTubeMatch(row.episodeId, null, 0)
                rematchShowIds += ews.show.id
            }
        }
        // Best-effort: a failed lookup is only logged.
        rematchShowIds.forEach { showId ->
            runCatching { youtube.matchShow(showId) }
                .onFailure { Log.w(TAG, "Waiting: match failed for $showId", it) }
        }

        // The lane is read again because the first pass removed rows and matchShow may have given
        // episodes a video ID.
        db.waiting().all().filter { only == null || it.episodeId in only }.forEach { row ->
            val ews = db.episodes().getWithShow(row.episodeId) ?: return@forEach
            // Start the grace clock the first time this row has a mirror.
            val matchedAt = when {
                // A matchedAt of 0 means no mirror has been seen yet. The first time one is seen,
                // the time is stored so later checks measure the grace period from there.
                row.matchedAt != 0L -> row.matchedAt
                ews.episode.youtubeVideoId != null -> System.currentTimeMillis().also {
                    db.waiting().setMatchedAt(row.episodeId, it)
                }
                else -> 0L
            }
            // Force a refresh of the SponsorBlock segments before deciding.
            if (ews.episode.youtubeVideoId != null && ews.show.sponsorBlockEnabled) {
                segments.segments(ews.episode.youtubeVideoId!!, true)
            }
            if (readyNow(ews, matchedAt)) {
                Log.i(TAG, "Waiting: ${ews.episode.title} is ready")
                db.waiting().remove(row.episodeId)
                // The episode is placed before the notification is sent, so it is already in the
                // queue when the user sees it.
                place(row.episodeId, row.origin)
                notifier.notify(ews, true)
            }
        }
        // This counts the whole lane, not just the rows in [only].
        return db.waiting().all().size
    }

    /** Appends to the end of the queue and prepares the episode for offline play.
     *  Re-adding an episode already in the queue doesn't add it twice. */
    suspend fun add(episodeId: String) {
        lock.withLock {
            val items = db.queue().all()
            // A duplicate skips the insert, but prepareOffline below still runs.
            if (items.any { it.episodeId == episodeId }) return@withLock
            val maxPos = db.queue().maxPosition()
            db.queue().insert(QueueItemEntity(episodeId, maxPos + 1))
        }
        prepareOffline(episodeId)
    }

    /**
     * Example: with all() giving [A0, B1, C2], playNext(C) writes [C0, A1, B2]. The other entries
     * keep the order all() returned.
     */
    suspend fun playNext(episodeId: String) {
        lock.withLock {
            // renumber: episodeId first, then the previous order
            val items = db.queue().all().filter { it.episodeId != episodeId }
            // Every row is rewritten, so positions always run contiguously from 0.
            db.queue().clear()
            val renumbered = listOf(QueueItemEntity(episodeId, 0)) +
                items.mapIndexed { i, e -> e.copy(position = i + 1) }
            db.queue().upsertAll(renumbered)
        }
        prepareOffline(episodeId)
    }

    /** Puts an unfinished episode up next; played or unknown episodes are left alone. */
    suspend fun keepUnfinished(episodeId: String) {
        val episode = db.episodes().get(episodeId) ?: return
        // Only unplayed episodes that are known here get moved up.
        if (episode.played) return
        playNext(episodeId)
    }

    suspend fun order(): List<String> = db.queue().all().sortedWith(QueueItemByPosition()).map { it.episodeId }

    /**
     * Positions are assigned from list order starting at 0, replacing the whole queue.
     */
    suspend fun restoreOrder(ids: List<String>) {
        lock.withLock {
            db.queue().clear()
            db.queue().upsertAll(ids.mapIndexed { i, id -> QueueItemEntity(id, i) })
        }
    }

    suspend fun contains(episodeId: String): Boolean =
        db.queue().all().any { it.episodeId == episodeId }

    suspend fun remove(episodeId: String) {
        lock.withLock { db.queue().remove(episodeId) }
    }

    suspend fun move(from: Int, to: Int) {
        lock.withLock {
            val list = db.queue().all().toMutableList()
            // Indices outside the current list make this a no-op.
            if (from !in list.indices || to !in list.indices) return@withLock
            val item = list.removeAt(from)
            list.add(to, item)
            db.queue().upsertAll(list.mapIndexed { i, e -> e.copy(position = i) })
        }
    }

    /** Removes queue entries that already played. */
    suspend fun clearPlayed() {
        lock.withLock { db.queue().clearPlayed() }
    }

    /** Pops the next item, skipping [exceptId]. */
    suspend fun popNext(exceptId: String?): String? = lock.withLock {
        // The first entry in all()'s order is taken. A null exceptId skips nothing, and an empty
        // queue returns null.
        val next = db.queue().all().firstOrNull { it.episodeId != exceptId } ?: return@withLock null
        db.queue().remove(next.episodeId)
        next.episodeId
    }

    /**
     * SEGMENT_GRACE_MS is 12 * 60 * 60_000 = 43,200,000 ms, which is 12 hours.
     */
    companion object {
        private const val TAG = "QueueRepo"
        // How long to wait for SponsorBlock segments after a match before releasing anyway.
        const val SEGMENT_GRACE_MS = 12 * 60 * 60_000L
    }
}
