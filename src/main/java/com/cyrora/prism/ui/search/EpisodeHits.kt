/*
 * Holds one EpisodeWithShow together with its list of TranscriptRepository.Hit values.
 */
package com.cyrora.prism.ui.search

import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.data.transcript.TranscriptRepository

data class EpisodeHits(
    val episode: EpisodeWithShow,
    val hits: List<TranscriptRepository.Hit>,
)
