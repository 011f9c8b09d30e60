/*
 * Keeps local library data in step with a remote backend. syncNow pushes local changes newer than
 * per-kind watermarks kept in the "sync" preferences, then pulls remote rows after per-table
 * server cursors, all under one mutex so runs never overlap. Database invalidations and settings
 * changes trigger syncs through requestSync, which cancels any pending job before launching a new
 * one. Playback publishes a now-playing heartbeat, and on foreground the engine reads the remote
 * now-playing row and emits a Handoff when another device played a locally known episode more
 * recently than last seen.
 */
package com.cyrora.prism.data.sync

import android.content.Context
import android.os.Build
import com.cyrora.prism.data.repo.PodcastRepository
import com.cyrora.prism.data.settings.SettingsRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import com.cyrora.prism.data.db.PrismDatabase
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

/**
 * onForeground requests a sync only when the last successful one is more than this many
 * milliseconds old.
 */
private const val FOREGROUND_SYNC_GAP_MS = 60_000L

/**
 * Meta key that records that the one-time matched-episode backfill in syncNow has run; a new key
 * would run it again.
 */
private const val MATCHES_BACKFILL = "matches_backfill_v1"

@Singleton
class SyncEngine @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val api: SupabaseApi,
    private val db: PrismDatabase,
    private val settings: SettingsRepository,
    internal val podcasts: PodcastRepository,
) {
    /**
     * SupervisorJob keeps a failure in one child, such as a collector or heartbeat, from
     * cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Holds the pushed_* watermarks, pulled_* cursors, last_synced, handoff_seen, stamped and
     * device_id; signOut clears everything except device_id.
     */
    private val prefs = context.getSharedPreferences("sync", Context.MODE_PRIVATE)
    /**
     * Serialises syncNow so two callers never interleave push and pull.
     */
    private val lock = Mutex()

    /**
     * Seeded from the stored session and the last successful sync time, so the UI shows state
     * before any sync runs.
     */
    private val _status = MutableStateFlow(
        SyncStatus(email = api.session?.email, lastSyncedAt = prefs.getLong("last_synced", 0L))
    )
    val status: StateFlow<SyncStatus> = _status.asStateFlow()

    /** Emitted when another device is playing something recent */
    private val _handoffs = MutableSharedFlow<Handoff>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * A buffer of one with DROP_OLDEST means emit never suspends, and a slow collector sees only
     * the newest handoff.
     */
    val handoffs: SharedFlow<Handoff> = _handoffs

    /** True while this device is playing */
    @Volatile
    var playing: Boolean = false
        set(value) { field = value }

    val deviceName: String = Build.MODEL ?: "Android"
    /**
     * Generated once per install and persisted; signOut writes it back after clearing, so the
     * device keeps the same identity across accounts.
     */
    private val deviceId: String = prefs.getString("device_id", null) ?: UUID.randomUUID().toString().also {
        prefs.edit().putString("device_id", it).apply()
    }
    /**
     * Sent with heartbeats; checkHandoff compares the remote device field against it to ignore its
     * own heartbeats, and shows only the part before '#'.
     */
    internal val deviceTag get() = "$deviceName#$deviceId"

    /**
     * The newest requestSync job; each request cancels it before replacing it.
     */
    private var pending: Job? = null

    init {
        // Any local change schedules a sync
        scope.launch {
            // sync_tombstones is watched too, so deletions also schedule a sync.
            val tables = arrayOf("shows", "episodes", "folders", "queue", "sync_tombstones")
            // drop(1) skips the flow's first emission, so only later changes schedule a sync.
            db.invalidationTracker.createFlow(*tables).drop(1).collect(PlayingCollector(this@SyncEngine))
        }
        // Settings changed directly (the repository keeps its own stamp)
        scope.launch {
            // drop(1) skips the first emission, so collecting does not trigger a sync by itself.
            settings.settings.drop(1).collect(SettingsCollector(this@SyncEngine))
        }
    }

    // MARK: - Auth

    suspend fun signIn(email: String, password: String, create: Boolean): Result<Unit> =
        runCatching {
            // A null session aborts with a failure that tells the user to confirm the account.
            val session = if (create) api.signUp(email, password) else api.signIn(email, password)
            if (session == null) error("Check your email to confirm the account, then sign in")
            _status.update { it.copy(email = api.session?.email, error = null) }
            // The flag lives in the cleared prefs, so after signOut the next sign-in stamps
            // existing data again.
            if (!prefs.getBoolean("stamped", false)) {
                // First sign-in on this install: stamp existing local data so it gets pushed
                db.sync().stampExistingShows()
                db.sync().stampExistingEpisodes()
                db.sync().stampExistingFolders()
                db.sync().stampExistingQueue()
                prefs.edit().putBoolean("stamped", true).apply()
            }
            // syncNow records its own errors in status instead of throwing, so this Result mostly
            // reflects auth and stamping.
            syncNow()
        }

    suspend fun signOut() {
        api.signOut()
        // Clearing resets every watermark and cursor, so the next account pushes and pulls
        // everything from zero.
        prefs.edit().clear().putString("device_id", deviceId).apply()
        _status.value = SyncStatus()
    }

    /** Checks for a handoff, then syncs if the last sync is older than a minute. */
    fun onForeground() {
        if (api.session == null) return

        scope.launch {
            // A failed handoff check still lets the sync below run.
            runCatching { checkHandoff() }
            // A missing last_synced reads as 0, so a device that never synced always requests one.
            if (System.currentTimeMillis() - prefs.getLong("last_synced", 0L) > FOREGROUND_SYNC_GAP_MS) {
                requestSync()
            }
        }
    }

    // MARK: - Heartbeat / sync

    /** Publishes what this device is playing. */
    fun onPlayback(episodeId: String?, positionMs: Long, isPlaying: Boolean) {
        // Set before the session check, so checkHandoff is suppressed during playback even when
        // signed out.
        playing = isPlaying
        if (api.session == null || episodeId == null) return
        val at = System.currentTimeMillis()
        // Marking now as seen makes checkHandoff ignore remote heartbeats older than this local
        // playback.
        prefs.edit().putLong("handoff_seen", at).apply()

        scope.launch { pushNowPlaying(this@SyncEngine, isPlaying, episodeId, positionMs, at) }
    }

    /** Debounced "push what changed" request. */
    fun requestSync(delayMs: Long = 0L) {
        if (api.session == null) return
        // Cancelling also stops a syncNow already running inside the old job; its
        // CancellationException branch clears syncing.
        pending?.cancel()
        pending = scope.launch { requestSyncDelay(delayMs, this@SyncEngine) }
    }

    suspend fun syncNow() = lock.withLock {
        // Checked inside the lock because sign-out may happen while a call waits.
        if (api.session == null) return@withLock
        _status.update { it.copy(syncing = true, error = null) }
        try {
            push()
            pull()

            // One-time backfill: re-stamp matched episodes so they get pushed
            val retryStamp = MATCHES_BACKFILL
            // A null meta value means the backfill has not run yet.
            if (db.sync().metaAt(retryStamp) == null) {
                db.sync().stampMatchedEpisodes(System.currentTimeMillis())
                db.sync().setMeta(retryStamp, 1)
                // A second push sends the re-stamped episodes in this same run, not the next one.
                push()
            }
            val now = System.currentTimeMillis()
            prefs.edit().putLong("last_synced", now).apply()
            _status.update { it.copy(syncing = false, lastSyncedAt = now, error = null) }
        } catch (e: SyncHttpException) {
            // 401 drops the session and resets status, so email becomes null and signedIn turns
            // false.
            if (e.code == 401) {
                // Session revoked or expired: drop local auth so the UI falls back to the sign-in form
                api.signOut()
                _status.value = SyncStatus(error = "Signed out: please sign in again")
            } else {
                _status.update { it.copy(syncing = false, error = e.message ?: "Couldn't sync") }
            }
        } catch (e: CancellationException) {
            // A newer request replaced this one (requestSync); it reports its own outcome.
            _status.update { it.copy(syncing = false) }
            // Rethrown so cancellation still reaches the cancelled job.
            throw e
        } catch (e: Exception) {
            _status.update { it.copy(syncing = false, error = e.message ?: "Couldn't sync") }
        }
    }

    // MARK: - Push (local → remote)

    private suspend fun push() {
        // Each block advances its watermark only after its rpc returns, so a failed call resends
        // the same rows next sync.
        val marks = db.sync()

        // Settings blob
        val settingsStamp = settings.syncAt()
        // Pushes only when the settings stamp is newer than the last pushed stamp.
        if (settingsStamp > prefs.getLong("pushed_settings", 0L)) {
            val data = settings.syncJson()
            api.rpc("push_settings", JSONObject()
                .put("p_data", data).put("p_changed_at", settingsStamp))
            prefs.edit().putLong("pushed_settings", settingsStamp).apply()
        }

        // Folders: changes + tombstones, one merge call
        val foldersSince = prefs.getLong("pushed_folders", 0L)
        val folderChanges = marks.foldersChangedSince(foldersSince)
        // Tombstones carry their own timestamps, so deletions keep a separate watermark.
        val deletedSince = prefs.getLong("pushed_folder_deletions", 0L)
        val deletions = marks.tombstonesSince("folder", deletedSince)
        if (folderChanges.isNotEmpty() || deletions.isNotEmpty()) {
            val rows = JSONArray()
            folderChanges.forEach {
                rows.put(JSONObject()
                    .put("folder_id", it.syncId)
                    .put("name", it.name)
                    .put("position", it.position)
                    .put("deleted", false)
                    .put("updated_at", it.syncAt))
            }
            // Deleted folders are sent with a blank name and position 0; only deleted and
            // updated_at carry meaning.
            deletions.forEach {
                rows.put(JSONObject()
                    .put("folder_id", it.id)
                    .put("name", "")
                    .put("position", 0)
                    .put("deleted", true)
                    .put("updated_at", it.at))
            }
            api.rpc("push_folders", JSONObject().put("p_rows", rows))
            // With no rows of one kind, maxOfOrNull is null and that watermark stays unchanged.
            prefs.edit()
                .putLong("pushed_folders", folderChanges.maxOfOrNull { it.syncAt } ?: foldersSince)
                .putLong("pushed_folder_deletions", deletions.maxOfOrNull { it.at } ?: deletedSince)
                .apply()
        }

        // Shows (follows + settings)
        val showsSince = prefs.getLong("pushed_shows", 0L)
        val showChanges = marks.showsChangedSince(showsSince)
        if (showChanges.isNotEmpty()) {
            // Maps local folder ids to sync ids; a show whose folder is missing from this map
            // sends folder as null.
            val folderIdsToSync = marks.allFolders().associate { it.id to it.syncId }
            val rows = JSONArray()
            showChanges.forEach { s ->
                rows.put(JSONObject()
                    .put("show_id", s.id)
                    .put("following", s.following)
                    .put("settings", JSONObject()
                        .put("speedOverride", s.speedOverride?.toDouble() ?: JSONObject.NULL)
                        .put("skipIntroSec", s.skipIntroSec)
                        .put("skipOutroSec", s.skipOutroSec)
                        .put("sponsorBlockEnabled", s.sponsorBlockEnabled)
                        .put("autoDownloadCount", s.autoDownloadCount)
                        .put("autoQueueNew", s.autoQueueNew)
                        .put("waitForYouTube", s.waitForYouTube)
                        .put("notifyNew", s.notifyNew)
                        .put("sourcePref", s.sourcePref)
                        .put("sourcePrefUserSet", s.sourcePrefUserSet)
                        .put("youtubeChannelId", s.youtubeChannelId ?: JSONObject.NULL)
                        .put("youtubeChannelName", s.youtubeChannelName ?: JSONObject.NULL)
                        .put("folder", s.folderId?.let { folderIdsToSync[it] } ?: JSONObject.NULL))
                    .put("updated_at", s.syncAt))
            }
            api.rpc("push_shows", JSONObject().put("p_rows", rows))
            // maxOf cannot fail here because the list is non-empty.
            prefs.edit().putLong("pushed_shows", showChanges.maxOf { it.syncAt }).apply()
        }

        // Episode play-state, in pages of 500
        var pageSize = 500
        while (true) {
            val since = prefs.getLong("pushed_episodes", 0L)
            val changes = marks.episodesChangedSince(since, pageSize)
            if (changes.isEmpty()) break
            // For example, 500 rows whose last 3 share syncAt 2000 push 497 rows, and the next
            // query starts below 2000 and returns those 3 again.
            val full = changes.size >= pageSize
            val top = changes.maxOf { it.syncAt }
            // A full page may hold only part of the rows sharing its highest syncAt, so those rows
            // wait for the next page. A full page with a single syncAt is read again with a larger
            // page.
            val page = if (full) changes.filter { it.syncAt < top } else changes
            if (page.isEmpty()) {
                // For example, 500 rows all at syncAt 1000 leave the page empty, so the same query
                // runs again with 1000.
                pageSize *= 2
                continue
            }
            val rows = JSONArray()
            page.forEach { e ->
                rows.put(JSONObject()
                    .put("episode_id", e.id)
                    .put("show_id", e.showId)
                    .put("position_sec", e.positionSec)
                    .put("duration_sec", e.durationSec)
                    .put("played", e.played)
                    .put("youtube_video_id", e.youtubeVideoId ?: JSONObject.NULL)
                    .put("updated_at", e.syncAt))
            }
            api.rpc("push_episode_states", JSONObject().put("p_rows", rows))
            // The watermark is read again at the top of the loop, so the next query starts after
            // this page.
            prefs.edit().putLong("pushed_episodes", page.maxOf { it.syncAt }).apply()
            // A full page always runs one more query. Once nothing is left, that query returns
            // empty and ends the loop.
            if (!full) break
        }

        // Queue: single shared row, last-write-wins at the queue's current sync time.
        val queueStamp = marks.metaAt("queue") ?: 0L
        // The queue is sent whole, with its meta stamp as the change time.
        if (queueStamp > prefs.getLong("pushed_queue", 0L)) {
            val ids = marks.queueIds()
            api.rpc("push_queue", JSONObject()
                .put("p_ids", JSONArray(ids)).put("p_changed_at", queueStamp))
            prefs.edit().putLong("pushed_queue", queueStamp).apply()
        }
    }

    // MARK: - Pull (remote → local)

    private suspend fun pull() {
        // Settings, folders, shows, episode states, parked states and queue are pulled in that
        // order, so folders exist before shows refer to them and parked states are retried after
        // new episode rows arrive.
        val marks = db.sync()

        // Settings one-to-one row
        api.single("settings")?.let { remote ->
            settings.applySync(remote.optJSONObject("data") ?: JSONObject(), remote.getLong("updated_at"))
        }

        // Folders (before shows)
        pullRows("folders") { pullFolder(marks, it) }

        // Shows
        pullRows("shows") { pullShow(marks, this, it) }

        // Episode play-state
        pullRows("episode_states") { applyPulledEpisode(marks, it) }

        // Retry states parked while no local episode row existed
        applyParked()

        // Queue: adopt the remote one when it is newer
        api.single("queue")?.let { remote ->
            val stamp = remote.getLong("updated_at")
            val localStamp = marks.metaAt("queue") ?: 0L
            // On equal stamps the local queue is kept.
            if (stamp > localStamp) {
                val ids = remote.optJSONArray("episode_ids") ?: JSONArray()
                val list = (0 until ids.length()).map { ids.getString(it) }
                marks.replaceQueue(list, stamp)
                // Moving the watermark to the adopted stamp keeps push from sending the same queue
                // back.
                prefs.edit().putLong("pushed_queue", stamp).apply()
            }
        }
    }

    /**
     * Each parked entry is unparked after one apply attempt, whatever applyEpisode returns.
     */
    suspend fun applyParked() {
        val marks = db.sync()
        for (parked in marks.parkedReady()) {
            marks.applyEpisode(parked.episodeId, parked.positionSec, parked.played, parked.youtubeVideoId, parked.at)
            marks.unpark(parked.episodeId)
        }
    }

    private suspend fun pullRows(table: String, apply: suspend (JSONObject) -> Boolean) {
        // The cursor is the server_at string of the last applied row, stored per table.
        val key = "pulled_$table"
        while (true) {
            val since = prefs.getString(key, null)
            val rows = api.changedSince(table, since)
            for (i in 0 until rows.length()) {
                val row = rows.getJSONObject(i)
                // A false result stops this table without moving the cursor past that row, so it
                // is fetched again next sync.
                if (!apply(row)) return
                // Saving after each row keeps progress if a later row or request fails.
                prefs.edit().putString(key, row.getString("server_at")).apply()
            }
            // A batch under 1000 rows is treated as the last; exactly 1000 fetches again from the
            // new cursor.
            if (rows.length() < 1000) break
        }
    }

    private suspend fun checkHandoff() {
        // No handoff is offered while this device is playing.
        if (playing) return
        val np = api.single("now_playing") ?: return
        val device = np.optString("device")
        val at = np.getLong("updated_at")
        val episodeId = np.optString("episode_id").takeIf { it.isNotBlank() && it != "null" } ?: return
        // Skips this device's own heartbeat and any heartbeat not newer than the last one seen.
        if (device == deviceTag || at <= prefs.getLong("handoff_seen", 0)) return
        // Marked seen before the local lookup, so each remote heartbeat is handled once even if
        // the episode is unknown.
        prefs.edit().putLong("handoff_seen", at).apply()
        val positionSec = np.optInt("position_sec")

        // Only hand off episodes known locally
        if (
            db.sync().applyEpisode(episodeId, positionSec, false, null, at) == 0 &&
            db.sync().episodeSyncAt(episodeId) == null
        ) return
        // Seconds become milliseconds, for example 90 becomes 90000, and only the device name
        // before '#' is passed on.
        _handoffs.emit(Handoff(episodeId, positionSec.toLong() * 1000, device.substringBefore('#')))
    }
}
