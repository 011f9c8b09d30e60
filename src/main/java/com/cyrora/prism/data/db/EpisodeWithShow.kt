package com.cyrora.prism.data.db

import androidx.room.Embedded
import androidx.room.Relation

/**
 * An episode joined with the show it belongs to.
 */
data class EpisodeWithShow(
    @Embedded val episode: EpisodeEntity,
    @Relation(parentColumn = "showId", entityColumn = "id")
    val show: ShowEntity,
)
