package com.cyrora.prism.data.db

import androidx.room.Embedded
import androidx.room.Relation

/**
 * Room fills episode by matching clip.episodeId against episodes.id.
 */
data class ClipWithEpisode(
    @Embedded val clip: ClipEntity,
    @Relation(parentColumn = "episodeId", entityColumn = "id")
    val episode: EpisodeEntity?,
)
