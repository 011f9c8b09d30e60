package com.cyrora.prism.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A saved excerpt — a [startSec, endSec] slice of an episode.
 */
@Entity(
    tableName = "clips",
    foreignKeys = [
        ForeignKey(
            entity = EpisodeEntity::class,
            parentColumns = ["id"],
            childColumns = ["episode_id"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [Index("episode_id")],
)
/**
 * Clips are deleted with their episode (CASCADE). startSec <= endSec is not checked here.
 * createdAt is fixed when the object is built, not when it is inserted.
 */
data class ClipEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "episode_id") val episodeId: String,
    @ColumnInfo(name = "start_sec") val startSec: Int,
    @ColumnInfo(name = "end_sec") val endSec: Int,
    /** Transcript text of the clip; may be null. */
    val text: String?,
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis(),
)
