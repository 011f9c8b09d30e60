/*
 * Room row for the queue table; each episode id appears at most once.
 */
package com.cyrora.prism.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "queue")
data class QueueItemEntity(
    @PrimaryKey val episodeId: String,
    val position: Int,
)
