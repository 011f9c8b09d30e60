package com.cyrora.prism.ui.discover

import com.cyrora.prism.data.source.DirectoryResult

/**
 * State of the Discover search.
 */
data class SearchState(
    val query: String = "",
    /** Currently-applied genre filter; null when unset. */
    val genre: String? = null,
    /** Resolved directory genre id; null when unset. */
    val genreId: Int? = null,
    val loading: Boolean = false,
    val results: List<DirectoryResult> = emptyList(),
    val error: String? = null,
)
