package com.cyrora.prism.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert

/**
 * Reads and writes for cloud sync. Push reads rows whose syncAt is past a cursor; pull writes the
 * remote stamp into syncAt, so the SyncTriggers (which only restamp when NEW.syncAt <= OLD.syncAt)
 * don't mark a pulled row as a local change.
 */
@Dao
interface SyncDao {
    // ── push ─────────────────────────────────────────────────────────────────────

    /** First sign-in: stamps followed shows never stamped, so the first push includes them. */
    @Query("UPDATE shows SET syncAt = :now WHERE syncAt = 0 AND following = 1")
    suspend fun stampExistingShows(now: Long = System.currentTimeMillis())

    /** First sign-in: stamps episodes with progress that were never stamped. */
    @Query("UPDATE episodes SET syncAt = :now WHERE syncAt = 0 AND (played = 1 OR positionSec > 0)")
    suspend fun stampExistingEpisodes(now: Long = System.currentTimeMillis())

    @Query("UPDATE folders SET syncAt = :now WHERE syncAt = 0")
    suspend fun stampExistingFolders(now: Long = System.currentTimeMillis())

    /** Stamps the queue's sync_meta row when the queue holds anything, so it is pushed. */
    @Query("INSERT OR REPLACE INTO sync_meta(`key`, at) SELECT 'queue', :now WHERE EXISTS (SELECT 1 FROM queue)")
    suspend fun stampExistingQueue(now: Long = System.currentTimeMillis())

    /** Re-stamps every episode with a YouTube match, so the matches are pushed again. */
    @Query("UPDATE episodes SET syncAt = :now WHERE youtubeVideoId IS NOT NULL")
    suspend fun stampMatchedEpisodes(now: Long)

    /** Null when the key was never set. */
    @Query("SELECT at FROM sync_meta WHERE `key` = :key")
    suspend fun metaAt(key: String): Long?

    @Query("INSERT OR REPLACE INTO sync_meta(`key`, at) VALUES (:key, :at)")
    suspend fun setMeta(key: String, at: Long)

    @Query("SELECT * FROM folders WHERE syncAt > :since ORDER BY syncAt")
    suspend fun foldersChangedSince(since: Long): List<FolderEntity>

    @Query("SELECT * FROM sync_tombstones WHERE kind = :kind AND at > :since ORDER BY at")
    suspend fun tombstonesSince(kind: String, since: Long): List<SyncTombstoneEntity>

    @Query("SELECT * FROM shows WHERE syncAt > :since ORDER BY syncAt")
    suspend fun showsChangedSince(since: Long): List<ShowEntity>

    @Query("SELECT * FROM folders ORDER BY position")
    suspend fun allFolders(): List<FolderEntity>

    /** Oldest change first, at most [limit] rows. */
    @Query("SELECT id, showId, positionSec, durationSec, played, youtubeVideoId, syncAt FROM episodes WHERE syncAt > :since ORDER BY syncAt LIMIT :limit")
    suspend fun episodesChangedSince(since: Long, limit: Int): List<EpisodeSyncRow>

    @Query("SELECT episodeId FROM queue ORDER BY position")
    suspend fun queueIds(): List<String>

    // ── pull ─────────────────────────────────────────────────────────────────────

    @Query("SELECT * FROM shows WHERE id = :id")
    suspend fun show(id: String): ShowEntity?

    @Query("SELECT * FROM folders WHERE syncId = :syncId")
    suspend fun folderBySyncId(syncId: String): FolderEntity?

    @Query(
        """UPDATE shows SET following = :following, speedOverride = :speed, skipIntroSec = :skipIntro,
           skipOutroSec = :skipOutro, sponsorBlockEnabled = :sponsorBlock, autoDownloadCount = :autoDownload,
           autoQueueNew = :autoQueue, waitForYouTube = :waitForYouTube, notifyNew = :notifyNew,
           sourcePref = :sourcePref, sourcePrefUserSet = :sourcePrefUserSet, youtubeChannelId = :ytChannelId,
           youtubeChannelName = :ytChannelName, folderId = :folderId, syncAt = :at WHERE id = :showId"""
    )
    suspend fun applyShow(
        showId: String, following: Boolean, speed: Float?, skipIntro: Int, skipOutro: Int,
        sponsorBlock: Boolean, autoDownload: Int, autoQueue: Boolean, waitForYouTube: Boolean,
        notifyNew: Boolean, sourcePref: String, sourcePrefUserSet: Boolean, ytChannelId: String?,
        ytChannelName: String?, folderId: Long?, at: Long,
    )

    /**
     * A folder deleted on another device: its shows leave it, the row goes, and the tombstone the
     * delete trigger writes keeps the remote stamp, so the deletion isn't pushed back.
     */
    @Transaction
    suspend fun deleteFolderFromRemote(syncId: String, at: Long) {
        unfileFolder(syncId)
        deleteFolder(syncId)
        stampTombstone("folder", syncId, at)
    }

    @Query("UPDATE shows SET folderId = NULL WHERE folderId IN (SELECT id FROM folders WHERE syncId = :syncId)")
    suspend fun unfileFolder(syncId: String)

    @Query("DELETE FROM folders WHERE syncId = :syncId")
    suspend fun deleteFolder(syncId: String)

    @Query("UPDATE sync_tombstones SET at = :at WHERE kind = :kind AND id = :id")
    suspend fun stampTombstone(kind: String, id: String, at: Long)

    /** Only a remote change newer than the local row is applied. */
    @Query("UPDATE folders SET name = :name, position = :position, syncAt = :at WHERE syncId = :syncId AND syncAt < :at")
    suspend fun applyFolder(syncId: String, name: String, position: Int, at: Long)

    @Query("INSERT INTO folders(name, position, createdAt, syncId, syncAt) VALUES (:name, :position, :at, :syncId, :at)")
    suspend fun insertFolder(syncId: String, name: String, position: Int, at: Long)

    /**
     * Applies a remote play state when it is newer than the local row; returns the rows changed,
     * 0 when the episode is unknown or newer here. A null video id keeps the local match.
     */
    @Query("UPDATE episodes SET positionSec = :pos, played = :played, youtubeVideoId = COALESCE(:ytId, youtubeVideoId), syncAt = :at WHERE id = :id AND syncAt < :at")
    suspend fun applyEpisode(id: String, pos: Int, played: Boolean, ytId: String?, at: Long): Int

    /** Null when the episode isn't stored here. */
    @Query("SELECT syncAt FROM episodes WHERE id = :id")
    suspend fun episodeSyncAt(id: String): Long?

    @Upsert
    suspend fun park(row: SyncParkedEntity)

    /** Parked states whose episode now exists locally. */
    @Query("SELECT sync_parked.* FROM sync_parked INNER JOIN episodes ON episodes.id = sync_parked.episodeId")
    suspend fun parkedReady(): List<SyncParkedEntity>

    @Query("DELETE FROM sync_parked WHERE episodeId = :episodeId")
    suspend fun unpark(episodeId: String)

    /** Adopts a remote queue in [ids] order and keeps its stamp as the queue's sync time. */
    @Transaction
    suspend fun replaceQueue(ids: List<String>, at: Long) {
        clearQueue()
        insertQueue(ids.mapIndexed { i, id -> QueueItemEntity(id, i) })
        setMeta("queue", at)
    }

    @Query("DELETE FROM queue")
    suspend fun clearQueue()

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertQueue(items: List<QueueItemEntity>)
}
