package com.cyrora.prism.data.db

import androidx.room.ColumnInfo

/** Per-episode sync state. */
data class EpisodeSyncRow(
    @ColumnInfo(name = "id") val id: String,
    @ColumnInfo(name = "show_id") val showId: String,
    @ColumnInfo(name = "position_sec") val positionSec: Int,
    @ColumnInfo(name = "duration_sec") val durationSec: Int,
    @ColumnInfo(name = "played") val played: Boolean,
    @ColumnInfo(name = "youtube_video_id") val youtubeVideoId: String?,
    @ColumnInfo(name = "sync_at") val syncAt: Long,
)
