package com.cyrora.prism.playback

import androidx.media3.common.MediaItem
import com.cyrora.prism.data.db.EpisodeWithShow

/** A media item with its start offset, speed and source row. */
data class PreparedItem(
    val item: MediaItem,
    val startMs: Long,
    val speed: Float,
    val source: EpisodeWithShow
)
