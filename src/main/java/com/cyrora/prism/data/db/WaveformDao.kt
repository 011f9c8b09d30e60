package com.cyrora.prism.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface WaveformDao {
    /**
     * Replaces the whole row keyed by episodeId, levels included.
     */
    @Upsert
    suspend fun put(w: WaveformEntity)

    /**
     * Emits again after any write to waveforms, and emits null while the episode has no row.
     */
    @Query("SELECT * FROM waveforms WHERE episodeId = :id")
    fun observe(id: String): Flow<WaveformEntity?>

    @Query("SELECT * FROM waveforms WHERE episodeId = :id")
    suspend fun get(id: String): WaveformEntity?

    /**
     * The next downloaded episode (downloadState 3 with a localPath) whose waveform
     * row is missing, incomplete or stamped with a different download source,
     * leaving out the ids in [skip]. Most recently played first, never-played
     * episodes last, newest publication breaking ties.
     */
    @Query("""
        SELECT e.id FROM episodes e LEFT JOIN waveforms w ON w.episodeId = e.id
           WHERE e.downloadState = 3 AND e.localPath IS NOT NULL
             AND (w.episodeId IS NULL OR w.complete = 0 OR w.source != e.downloadSource)
             AND e.id NOT IN (:skip)
           ORDER BY e.lastPlayedAt IS NULL, e.lastPlayedAt DESC, e.publishedAt DESC LIMIT 1
        """)
    /**
     * IS NULL sorts false before true, so played episodes come before never-played ones.
     */
    suspend fun nextToDecodeExcept(skip: List<String>): String?

    @Query("DELETE FROM waveforms WHERE episodeId = :id")
    suspend fun delete(id: String)

    /**
     * Removes rows whose key is neither an episode id nor an episode id with the
     * "#live" suffix.
     */
    @Query("DELETE FROM waveforms WHERE episodeId NOT IN (SELECT id FROM episodes)" +
        " AND episodeId NOT IN (SELECT id || '#live' FROM episodes)")
    /**
     * delete(id) removes only the exact key, so an id + "#live" row stays until its episode is
     * gone and this runs.
     */
    suspend fun deleteOrphans()
}
