package com.cyrora.prism.playback

import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.palette.Palette

/** What's loaded right now. */
data class NowPlaying(
    val episode: EpisodeEntity,
    val show: ShowEntity,
    val palette: Palette,
)
