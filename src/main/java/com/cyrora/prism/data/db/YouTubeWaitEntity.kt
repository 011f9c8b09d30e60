package com.cyrora.prism.data.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/**
 * An episode waiting on YouTube availability; [origin] records what scheduled the
 * wait. Rows are removed with their episode through the foreign-key cascade.
 */
@Entity(
    tableName = "youtube_waits",
    foreignKeys = [ForeignKey(
        entity = EpisodeEntity::class, parentColumns = ["id"], childColumns = ["episodeId"],
        onDelete = ForeignKey.CASCADE,
    )],
)
/**
 * One wait per episode; a row whose episodeId matches no episode breaks the foreign key.
 */
data class YouTubeWaitEntity(
    @PrimaryKey val episodeId: String,
    val addedAt: Long,
    val origin: String,
    val matchedAt: Long,
)
