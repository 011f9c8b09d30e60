package com.cyrora.prism.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity

/** Per-day, per-show listening accumulators. */
@Entity(tableName = "listening_stats", primaryKeys = ["day", "show_id"])
data class ListeningStatEntity(
    @ColumnInfo(name = "day") val day: String,
    @ColumnInfo(name = "show_id") val showId: String,
    @ColumnInfo(name = "listened_ms") val listenedMs: Long = 0,
    @ColumnInfo(name = "speed_saved_ms") val speedSavedMs: Long = 0,
    @ColumnInfo(name = "silence_saved_ms") val silenceSavedMs: Long = 0,
    @ColumnInfo(name = "sponsor_saved_ms") val sponsorSavedMs: Long = 0,
)
