package com.cyrora.prism.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An episode waiting on YouTube availability; [origin] records what scheduled the
 * wait. There is no foreign key: QueueRepository.checkWaiting drops rows whose episode is gone.
 */
@Entity(tableName = "youtube_wait")
/**
 * One wait per episode.
 */
data class YouTubeWaitEntity(
    @PrimaryKey val episodeId: String,
    val addedAt: Long,
    val origin: String,
    val matchedAt: Long,
)
