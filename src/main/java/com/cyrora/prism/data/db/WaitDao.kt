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
   * Rows are ordered by childPosition, and addedAt breaks ties.
   */
  @Query("SELECT * FROM youtube_wait ORDER BY childPosition ASC, addedAt ASC")
  fun observeRows(): Flow<List<YouTubeWaitEntity>>

  @Transaction
  @Query("SELECT * FROM youtube_wait ORDER BY childPosition ASC, addedAt ASC")
  fun observe(): Flow<List<EpisodeWithShow>>

  @Query("SELECT * FROM youtube_wait")
  suspend fun all(): List<YouTubeWaitEntity>

  /**
   * Returns null when no row matches.
   */
  @Query("SELECT * FROM youtube_wait WHERE episodeId = :episodeId LIMIT 1")
  suspend fun get(episodeId: String): YouTubeWaitEntity?

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun upsert(item: YouTubeWaitEntity)

  /**
   * Does nothing if the episode is not waiting.
   */
  @Query("UPDATE youtube_wait SET lastMatchedAt = :at WHERE episodeId = :episodeId")
  suspend fun setMatchedAt(episodeId: String, at: Long)

  @Query("DELETE FROM youtube_wait WHERE episodeId = :episodeId")
  suspend fun remove(episodeId: String)
}
