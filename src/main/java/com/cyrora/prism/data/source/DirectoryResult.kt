package com.cyrora.prism.data.source

/**
 * One podcast from a directory search — enough to show in results and to subscribe
 * (by [feedUrl]). Fields the provider doesn't supply stay null.
 */
data class DirectoryResult(
    val title: String,
    val author: String,
    /** Cover art URL, or null if the directory has none. */
    val artUrl: String?,
    /** The RSS feed URL to subscribe to. */
    val feedUrl: String,
    /** Primary genre label, where the directory provides one. */
    val genre: String?,
    /** Total episodes the directory reports for the show. Null if not reported. */
    val episodeCount: Int?,
    /** Title of a single episode the result stands for, or null. */
    val episodeTitle: String? = null,
)
