package com.cyrora.prism.ui.search

/**
 * State for the transcript search screen.
 */
data class TranscriptSearchState(
    val query: String = "",
    val searching: Boolean = false,
    val results: List<EpisodeHits> = emptyList(),
    val searched: Boolean = false,
    val covered: Int = 0,
)
