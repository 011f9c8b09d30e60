/*
 * Room DAO over youtube_wait that reads waits oldest first, either as raw rows or joined to their
 * episodes. It also inserts or replaces, stamps and deletes single rows by episodeId.
 */
package com.cyrora.prism.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface WaitDao {
  /**
   * Oldest wait first.
   */
  @Query("SELECT * FROM youtube_wait ORDER BY addedAt")
  fun observeRows(): Flow<List<YouTubeWaitEntity>>

  /**
   * The waiting episodes with their shows, oldest wait first; episodes already back in the queue
   * are left out.
   */
  @Transaction
  @Query(
    """SELECT episodes.* FROM episodes INNER JOIN youtube_wait ON youtube_wait.episodeId = episodes.id
           WHERE youtube_wait.episodeId NOT IN (SELECT episodeId FROM queue) ORDER BY youtube_wait.addedAt"""
  )
  /**
   * The NOT IN subquery hides a waiting episode while it sits in queue, without deleting its wait
   * row.
   */
  fun observe(): Flow<List<EpisodeWithShow>>

  /**
   * One-shot snapshot; unlike observeRows, it does not re-emit on changes.
   */
  @Query("SELECT * FROM youtube_wait ORDER BY addedAt")
  suspend fun all(): List<YouTubeWaitEntity>

  /**
   * Returns null when the episode has no wait row.
   */
  @Query("SELECT * FROM youtube_wait WHERE episodeId = :episodeId")
  suspend fun get(episodeId: String): YouTubeWaitEntity?

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun upsert(item: YouTubeWaitEntity)

  /**
   * Changes only matchedAt; an episode without a wait row is left unaffected.
   */
  @Query("UPDATE youtube_wait SET matchedAt = :at WHERE episodeId = :episodeId")
  suspend fun setMatchedAt(episodeId: String, at: Long)

  /**
   * Deleting an absent episodeId does nothing.
   */
  @Query("DELETE FROM youtube_wait WHERE episodeId = :episodeId")
  suspend fun remove(episodeId: String)
}
