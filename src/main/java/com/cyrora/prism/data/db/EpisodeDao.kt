package com.cyrora.prism.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface EpisodeDao {
    /**
     * Newest publication first. The observeByShow Flow re-emits whenever the episodes table
     * changes.
     */
    @Query("SELECT * FROM episodes WHERE showId = :showId ORDER BY publishedAt DESC")
    fun observeByShow(showId: String): Flow<List<EpisodeEntity>>

    @Query("SELECT * FROM episodes WHERE showId = :showId")
    suspend fun byShow(showId: String): List<EpisodeEntity>

    @Query("SELECT * FROM episodes WHERE id = :id")
    suspend fun get(id: String): EpisodeEntity?

    @Query("SELECT * FROM episodes WHERE showId = :showId AND youtubeVideoId = :videoId")
    suspend fun byVideo(showId: String, videoId: String): List<EpisodeEntity>

    /** Inserts new episodes; rows that already exist (and their user state) are left as they are. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(episodes: List<EpisodeEntity>)

    /**
     * Inserts rows whose id is new and overwrites every column of rows that already exist.
     */
    @Upsert
    suspend fun upsertAll(episodes: List<EpisodeEntity>)

    /** Refresh feed display fields without touching user state. */
    @Update(entity = EpisodeEntity::class)
    suspend fun updateFeedFields(fields: List<EpisodeFeedFields>)

    /** Marking an episode played also resets its position to 0. */
    @Query("UPDATE episodes SET played = :played, positionSec = CASE WHEN :played THEN 0 ELSE positionSec END WHERE id = :id")
    suspend fun setPlayed(id: String, played: Boolean)

    /**
     * lastPlayedAt is written together with the position, which makes an episode show up in
     * observeResume and observeHistory.
     */
    @Query("UPDATE episodes SET positionSec = :positionSec, lastPlayedAt = :now WHERE id = :id")
    suspend fun updatePosition(id: String, positionSec: Int, now: Long = System.currentTimeMillis())

    /** An unchanged duration matches no row, so nothing is written. */
    @Query("UPDATE episodes SET durationSec = :durationSec WHERE id = :id AND durationSec != :durationSec")
    suspend fun updateDuration(id: String, durationSec: Int)

    @Query("UPDATE episodes SET chaptersData = :data WHERE id = :id")
    suspend fun setChapters(id: String, data: String)

    @Query(
        "UPDATE episodes SET downloadState = :state, downloadedBytes = :bytes, " +
            "localPath = :path WHERE id = :id",
    )
    /**
     * A null path clears localPath.
     */
    suspend fun setDownload(id: String, state: Int, bytes: Long, path: String?)

    /**
     * Every episode with any download state other than 0 (none).
     */
    @Query("SELECT * FROM episodes WHERE downloadState != 0")
    suspend fun withDownloads(): List<EpisodeEntity>

    /**
     * 3 is DownloadState.DONE, written as a literal in the SQL. Most recently played first,
     * never-played episodes last, newest publication breaking ties.
     */
    @Query("SELECT id FROM episodes WHERE downloadState = 3 AND localPath IS NOT NULL ORDER BY lastPlayedAt IS NULL, lastPlayedAt DESC, publishedAt DESC")
    suspend fun downloadedIds(): List<String>

    @Query("UPDATE episodes SET resolvedSource = :source WHERE id = :id")
    suspend fun setResolvedSource(id: String, source: String)

    /** Set the matched video (null: none found) together with the time of the check. */
    @Query("UPDATE episodes SET youtubeVideoId = :videoId, youtubeCheckedAt = :at WHERE id = :id")
    suspend fun setYouTubeMatch(id: String, videoId: String?, at: Long = System.currentTimeMillis())

    /** Single-episode override. [videoId]/[locked]/[rejected] are written verbatim, so pass the full
     *  intended state. */
    @Query(
        "UPDATE episodes SET youtubeVideoId = :videoId, youtubeLocked = :locked, " +
            "youtubeRejected = :rejected, youtubeCheckedAt = :at WHERE id = :id",
    )
    suspend fun setYouTubeOverride(
        id: String,
        videoId: String?,
        locked: Boolean,
        rejected: String?,
        at: Long = System.currentTimeMillis(),
    )

    /**
     * Skips locked rows and leaves youtubeRejected as it is.
     */
    @Query("UPDATE episodes SET youtubeVideoId = NULL, youtubeCheckedAt = 0 WHERE showId = :showId AND youtubeLocked = 0")
    suspend fun clearYouTubeMatches(showId: String)

    /** Matched episodes of one show. */
    @Query("SELECT COUNT(*) FROM episodes WHERE showId = :showId AND youtubeVideoId IS NOT NULL")
    fun observeMatchedCount(showId: String): Flow<Int>

    @Query("UPDATE episodes SET downloadSource = :source WHERE id = :id")
    suspend fun setDownloadSource(id: String, source: String)

    /** Played-through downloads last played before [before]. */
    @Query("SELECT * FROM episodes WHERE downloadState = 3 AND played = 1 AND lastPlayedAt < :before")
    /**
     * played is a Boolean column stored as 0/1, so played = 1 means true.
     */
    suspend fun playedDownloadsBefore(before: Long): List<EpisodeEntity>

    @Transaction
    @Query("SELECT * FROM episodes WHERE id = :id")
    fun observeWithShow(id: String): Flow<EpisodeWithShow?>

    @Transaction
    @Query("SELECT * FROM episodes WHERE id = :id")
    suspend fun getWithShow(id: String): EpisodeWithShow?

    /** The most recently played, in-progress, not-finished episode. */
    @Transaction
    @Query(
        "SELECT * FROM episodes WHERE positionSec > 0 AND played = 0 AND lastPlayedAt IS NOT NULL " +
            "ORDER BY lastPlayedAt DESC LIMIT 1",
    )
    fun observeResume(): Flow<EpisodeWithShow?>

    /** Episodes with any download state (queued, running, done, failed), most recently added first. */
    @Transaction
    @Query("SELECT * FROM episodes WHERE downloadState != 0 ORDER BY addedAt DESC")
    fun observeDownloads(): Flow<List<EpisodeWithShow>>

    /** The last 100 episodes that have been played, most recent first. */
    @Transaction
    @Query("SELECT * FROM episodes WHERE lastPlayedAt IS NOT NULL ORDER BY lastPlayedAt DESC LIMIT 100")
    fun observeHistory(): Flow<List<EpisodeWithShow>>

    /** Newest unplayed episodes across all followed shows. */
    @Transaction
    @Query(
        """
        SELECT episodes.* FROM episodes INNER JOIN shows ON shows.id = episodes.showId
        WHERE shows.following = 1 AND episodes.played = 0
        ORDER BY episodes.publishedAt DESC LIMIT :limit
        """,
    )
    fun observeLatestUnplayed(limit: Int): Flow<List<EpisodeWithShow>>

    /**
     * Bulk-import state restore: mark/unmark played, set the position and lastPlayedAt in one write.
     */
    @Query("UPDATE episodes SET played = :played, positionSec = :positionSec, lastPlayedAt = :lastPlayedAt WHERE id = :id")
    suspend fun importState(id: String, played: Boolean, positionSec: Int, lastPlayedAt: Long?)

    /**
     * Write play state back WITHOUT touching localPath / downloadState / lastPlayedAt.
     * Unconditional: it restores an episode to an arbitrary state, including un-playing it.
     */
    @Query("UPDATE episodes SET played = :played, positionSec = :positionSec WHERE id = :id")
    suspend fun restorePlay(id: String, played: Boolean, positionSec: Int)

    /**
     * 0 when no row matches.
     */
    @Query("SELECT COALESCE(SUM(downloadedBytes), 0) FROM episodes WHERE downloadState = 3")
    fun observeDownloadedBytes(): Flow<Long>
}
