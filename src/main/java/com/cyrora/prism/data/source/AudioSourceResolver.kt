package com.cyrora.prism.data.source

import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.ShowEntity

/**
 * Resolves an episode of a show to playable audio, independent of the kind of
 * source behind it.
 */
interface AudioSourceResolver {
    /**
     * A null result means no playable audio, so callers must handle it.
     */
    suspend fun resolve(episode: EpisodeEntity, show: ShowEntity): ResolvedAudio?
}
