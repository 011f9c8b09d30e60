package com.cyrora.prism.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface StatsDao {
    /**
     * IGNORE skips a conflicting row and leaves its totals unchanged, so it can safely run before
     * every add.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIgnore(row: ListeningStatEntity)

    @Query(
        "UPDATE listening_stats SET listenedMs = listenedMs + :listened, speedSavedMs = speedSavedMs + :speed, " +
            "silenceSavedMs = silenceSavedMs + :silence, sponsorSavedMs = sponsorSavedMs + :sponsor " +
            "WHERE day = :day AND showId = :showId"
    )
    /**
     * Only increments an existing row; with no row for that day and showId nothing changes, so
     * call insertIgnore first.
     */
    suspend fun add(day: String, showId: String, listened: Long, speed: Long, silence: Long, sponsor: Long)

    /**
     * The day comparison is textual, so since must sort the same way as the stored day strings.
     */
    @Query("SELECT showId, SUM(listenedMs) AS listenedMs, SUM(speedSavedMs) AS speedSavedMs, SUM(silenceSavedMs) AS silenceSavedMs, SUM(sponsorSavedMs) AS sponsorSavedMs FROM listening_stats WHERE day >= :since GROUP BY showId ORDER BY listenedMs DESC")
    fun observeByShow(since: String): Flow<List<ShowStat>>

    /**
     * savedMs merges speed, silence and sponsor savings into one figure per day.
     */
    @Query("SELECT day, SUM(listenedMs) AS listenedMs, SUM(speedSavedMs + silenceSavedMs + sponsorSavedMs) AS savedMs FROM listening_stats WHERE day >= :since GROUP BY day ORDER BY day")
    fun observeByDay(since: String): Flow<List<DayStat>>

    /** Total sponsor time skipped for one show; 0 when nothing is recorded yet. */
    @Query("SELECT COALESCE(SUM(sponsorSavedMs), 0) FROM listening_stats WHERE showId = :showId")
    fun observeSponsorSaved(showId: String): Flow<Long>

    /** Total sponsor time skipped across all shows; 0 when nothing is recorded yet. */
    @Query("SELECT COALESCE(SUM(sponsorSavedMs), 0) FROM listening_stats")
    fun observeSponsorSavedAll(): Flow<Long>
}
