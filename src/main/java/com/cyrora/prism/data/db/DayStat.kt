package com.cyrora.prism.data.db

import androidx.room.ColumnInfo

/** One day's listening + saved (clip) audio totals, ms. */
data class DayStat(
    val day: String,
    @ColumnInfo(name = "listened_ms") val listenedMs: Long,
    @ColumnInfo(name = "saved_ms") val savedMs: Long,
)
