package com.cyrora.prism.data.db

/** Per-episode sync state. */
data class EpisodeSyncRow(
    val id: String,
    val showId: String,
    val positionSec: Int,
    val durationSec: Int,
    val played: Boolean,
    val youtubeVideoId: String?,
    val syncAt: Long,
)
