package com.cyrora.prism.data.db

import androidx.room.Entity

/** Per-day, per-show listening accumulators. */
@Entity(tableName = "listening_stats", primaryKeys = ["day", "showId"])
data class ListeningStatEntity(
    val day: String,
    val showId: String,
    val listenedMs: Long = 0,
    val speedSavedMs: Long = 0,
    val silenceSavedMs: Long = 0,
    val sponsorSavedMs: Long = 0,
)
