package com.cyrora.prism.data.db

/** One day's listening + saved (clip) audio totals, ms. */
data class DayStat(
    val day: String,
    val listenedMs: Long,
    val savedMs: Long,
)
