package com.cyrora.prism.data.db

import androidx.room.Embedded
import androidx.room.Relation

/**
 * Room fills episode by matching clip.episode_id against episodes.id.
 */
data class ClipWithEpisode(
    @Embedded val clip: ClipEntity,
    @Relation(parentColumn = "episode_id", entityColumn = "id")
    val episode: EpisodeEntity?,
)
