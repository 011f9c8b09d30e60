package com.cyrora.prism.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface ClipDao {
    /**
     * Newest first. episode is null when no episodes row matches the clip's episodeId.
     */
    @Transaction
    @Query("SELECT * FROM clips ORDER BY createdAt DESC")
    fun observeAll(): Flow<List<ClipWithEpisode>>

    @Query("SELECT COUNT(*) FROM clips")
    fun observeCount(): Flow<Int>

    /**
     * Returns the generated row id. Leave id at 0 so autoGenerate assigns one.
     */
    @Insert
    suspend fun insert(clip: ClipEntity): Long

    @Query("DELETE FROM clips WHERE id = :id")
    suspend fun delete(id: Long)
}
