package com.cyrora.prism.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface QueueDao {
    /** An episode already in the queue keeps its position. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(item: QueueItemEntity)

    @Upsert
    suspend fun upsertAll(items: List<QueueItemEntity>)

    /** The queued episodes with their shows, in queue order. */
    @Transaction
    @Query("SELECT episodes.* FROM episodes INNER JOIN queue ON queue.episodeId = episodes.id ORDER BY queue.position")
    fun observe(): Flow<List<EpisodeWithShow>>

    @Query("SELECT * FROM queue ORDER BY position")
    suspend fun all(): List<QueueItemEntity>

    /** -1 when the queue is empty, so max + 1 is 0 for the first item. */
    @Query("SELECT COALESCE(MAX(position), -1) FROM queue")
    suspend fun maxPosition(): Int

    @Query("DELETE FROM queue WHERE episodeId = :episodeId")
    suspend fun remove(episodeId: String)

    @Query("DELETE FROM queue")
    suspend fun clear()

    @Query("DELETE FROM queue WHERE episodeId IN (SELECT id FROM episodes WHERE played = 1)")
    suspend fun clearPlayed()
}
