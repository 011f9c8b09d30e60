package com.cyrora.prism.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface EpisodeDao {
    /**
     * Newest publication first. The observeByShow Flow re-emits whenever the episodes table
     * changes.
     */
    @Query("SELECT * FROM episodes WHERE show_id = :showId ORDER BY pub_date DESC")
    fun observeByShow(showId: String): Flow<List<EpisodeEntity>>

    @Query("SELECT * FROM episodes WHERE show_id = :showId ORDER BY pub_date DESC")
    suspend fun byShow(showId: String): List<EpisodeEntity>

    @Query("SELECT * FROM episodes WHERE id = :id")
    suspend fun get(id: String): EpisodeEntity?

    @Query("SELECT * FROM episodes WHERE show_id = :showId AND yt_video_id = :videoId")
    suspend fun byVideo(showId: String, videoId: String): List<EpisodeEntity>

    /** Inserts new episodes; rows that already exist (and their user state) are left as they are. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(episodes: List<EpisodeEntity>)

    /**
     * Matches rows by primary key and changes only rows that already exist; ids not in the table
     * are not inserted.
     */
    @Update(onConflict = OnConflictStrategy.IGNORE)
    suspend fun upsertAll(episodes: List<EpisodeEntity>)

    /** Refresh feed display fields without touching user state. */
    @Update(entity = EpisodeEntity::class, onConflict = OnConflictStrategy.IGNORE)
    suspend fun updateFeedFields(fields: List<EpisodeFeedFields>)

    @Query("UPDATE episodes SET played = :played WHERE id = :id")
    suspend fun setPlayed(id: String, played: Boolean)

    /**
     * last_played_at is written together with the position, which makes an episode show up in
     * observeResume and observeHistory.
     */
    @Query("UPDATE episodes SET position_sec = :positionSec, last_played_at = :now WHERE id = :id")
    suspend fun updatePosition(id: String, positionSec: Int, now: Long = System.currentTimeMillis())

    @Query("UPDATE episodes SET duration_sec = :durationSec WHERE id = :id")
    suspend fun updateDuration(id: String, durationSec: Int)

    @Query("UPDATE episodes SET chapters_data = :data WHERE id = :id")
    suspend fun setChapters(id: String, data: String)

    @Query(
        "UPDATE episodes SET download_state = :state, local_bytes = :bytes, " +
            "local_path = :path WHERE id = :id",
    )
    /**
     * path is non-null, so this call always writes a path and cannot clear local_path.
     */
    suspend fun setDownload(id: String, state: Int, bytes: Long, path: String)

    /**
     * 3 is DownloadState.DONE, written as a literal in the SQL.
     */
    @Query("SELECT * FROM episodes WHERE download_state = 3")
    suspend fun withDownloads(): List<EpisodeEntity>

    @Query("SELECT id FROM episodes WHERE download_state = 3")
    suspend fun downloadedIds(): List<String>

    /**
     * Passing null clears the stored source.
     */
    @Query("UPDATE episodes SET resolved_source = :source WHERE id = :id")
    suspend fun setResolvedSource(id: String, source: String?)

    /** Set the matched video together with the time of the match. */
    @Query("UPDATE episodes SET yt_video_id = :videoId, yt_matched_at = :at WHERE id = :id")
    suspend fun setYouTubeMatch(id: String, videoId: String, at: Long = System.currentTimeMillis())

    /** Single-episode override. [videoId]/[locked]/[rejected] are written verbatim, so pass the full
     *  intended state. */
    @Query(
        "UPDATE episodes SET yt_video_id = :videoId, yt_matches_locked = :locked, " +
            "yt_rejected_video_id = :rejected, yt_matched_at = :at WHERE id = :id",
    )
    suspend fun setYouTubeOverride(
        id: String,
        videoId: String?,
        locked: Boolean,
        rejected: String?,
        at: Long = System.currentTimeMillis(),
    )

    /**
     * Leaves yt_matches_locked and yt_rejected_video_id as they are.
     */
    @Query("UPDATE episodes SET yt_video_id = NULL, yt_matched_at = NULL WHERE show_id = :showId")
    suspend fun clearYouTubeMatches(showId: String)

    /** Matched (non-rejected) episodes of one show. */
    @Query(
        "SELECT COUNT(*) FROM episodes WHERE show_id = :showId AND yt_video_id IS NOT NULL AND yt_rejected_video_id IS NULL",
    )
    fun observeMatchedCount(showId: String): Flow<Int>

    @Query("UPDATE episodes SET download_source = :source WHERE id = :id")
    suspend fun setDownloadSource(id: String, source: String?)

    /** Played-through downloads completed before [before]. */
    @Query(
        "SELECT * FROM episodes WHERE download_state = 3 AND played = 1 AND download_completed_at IS NOT NULL AND download_completed_at < :before",
    )
    /**
     * played is a Boolean column stored as 0/1, so played = 1 means true.
     */
    suspend fun playedDownloadsBefore(before: Long): List<EpisodeEntity>

    @Query("SELECT * FROM episodes WHERE id = :id")
    fun observeWithShow(id: String): Flow<EpisodeWithShow?>

    @Query("SELECT * FROM episodes WHERE id = :id")
    suspend fun getWithShow(id: String): EpisodeWithShow?

    /** The most recently played, in-progress, not-finished episode. */
    @Transaction
    @Query(
        "SELECT * FROM episodes WHERE position_sec > 5 AND played = 0 " +
            "ORDER BY last_played_at DESC LIMIT 1",
    )
    /**
     * position_sec > 5 skips episodes that have barely started. SQLite sorts NULL last_played_at
     * last in DESC order.
     */
    fun observeResume(): Flow<EpisodeWithShow?>

    /** Downloaded-and-playable episodes (have a local file), most-recently-downloaded first. */
    @Transaction
    @Query(
        "SELECT * FROM episodes WHERE download_state = 3 AND local_path IS NOT NULL " +
            "ORDER BY download_completed_at DESC",
    )
    /**
     * Rows with a NULL download_completed_at sort last.
     */
    fun observeDownloads(): Flow<List<EpisodeWithShow>>

    /** Episodes that have been played, most recent first. */
    @Transaction
    @Query(
        "SELECT * FROM episodes WHERE last_played_at IS NOT NULL " +
            "ORDER BY last_played_at DESC",
    )
    fun observeHistory(): Flow<List<EpisodeWithShow>>

    /** Newest unplayed episodes across all subscriptions. */
    @Transaction
    @Query("SELECT * FROM episodes WHERE played = 0 ORDER BY pub_date DESC LIMIT :limit")
    fun observeLatestUnplayed(limit: Int): Flow<List<EpisodeWithShow>>

    /**
     * Bulk-import state restore: mark/unmark played and set the position in one write. `last_played_at`
     * is only set from [lastPlayedAt] when it has no value yet.
     */
    @Query("UPDATE episodes SET played = :played, position_sec = :positionSec, last_played_at = COALESCE(last_played_at, :lastPlayedAt) WHERE id = :id")
    suspend fun importState(id: String, played: Boolean, positionSec: Int, lastPlayedAt: Long?)

    /**
     * Write play state back WITHOUT touching local_path / download_state / last_played_at.
     * Unconditional: it restores an episode to an arbitrary state, including un-playing it.
     */
    @Query("UPDATE episodes SET played = :played, position_sec = :positionSec WHERE id = :id")
    suspend fun restorePlay(id: String, played: Boolean, positionSec: Int)

    /**
     * SUM returns NULL when no row matches, hence Long?.
     */
    @Query("SELECT SUM(local_bytes) FROM episodes WHERE download_state = 3")
    fun observeDownloadedBytes(): Flow<Long?>
}
