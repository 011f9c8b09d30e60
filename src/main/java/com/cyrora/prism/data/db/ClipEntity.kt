package com.cyrora.prism.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A saved excerpt — a [startSec, endSec] slice of an episode.
 */
@Entity(
    tableName = "clips",
    indices = [Index("episodeId")],
)
/**
 * There is no foreign key: a clip outlives its episode row. startSec <= endSec is not checked here.
 * createdAt is fixed when the object is built, not when it is inserted.
 */
data class ClipEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val episodeId: String,
    val startSec: Int,
    val endSec: Int,
    /** Transcript text of the clip; may be null. */
    val text: String?,
    val createdAt: Long = System.currentTimeMillis(),
)
