/*
 * Room access to cached segment rows: upsert on the row key, reads and observers of one or several
 * videos ordered by start second, and deletion of one video's rows.
 */
package com.cyrora.prism.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface SegmentDao {
    @Upsert
    suspend fun upsertAll(segments: List<SegmentEntity>)

    @Query("SELECT * FROM segments WHERE videoId = :videoId ORDER BY startSec")
    suspend fun forVideo(videoId: String): List<SegmentEntity>

    // Observes the segments of a set of videos at once.
    @Query("SELECT * FROM segments WHERE videoId IN (:videoIds) ORDER BY startSec")
    fun observeForVideos(videoIds: List<String>): Flow<List<SegmentEntity>>

    @Query("SELECT * FROM segments WHERE videoId = :videoId ORDER BY startSec")
    fun observeForVideo(videoId: String): Flow<List<SegmentEntity>>

    /**
     * Removes every row of the video, whatever its start second or category.
     */
    @Query("DELETE FROM segments WHERE videoId = :videoId")
    suspend fun clear(videoId: String)
}
