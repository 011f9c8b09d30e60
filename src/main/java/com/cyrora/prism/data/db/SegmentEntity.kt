package com.cyrora.prism.data.db

import androidx.room.Entity

/**
 * Cached sponsored sections for a video, keyed by video, start second and
 * category.
 */
@Entity(tableName = "segments", primaryKeys = ["videoId", "startSec", "category"])
data class SegmentEntity(
    val videoId: String,
    val startSec: Double,
    val endSec: Double,
    val category: String,
    val action: String,
    val fetchedAt: Long,
)
