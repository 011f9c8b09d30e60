package com.cyrora.prism.ui.episode

import com.cyrora.prism.data.source.youtube.YtVideo

/** YouTube video search state. */
data class VideoSearch(
    val query: String = "",
    val loading: Boolean = false,
    val results: List<YtVideo> = emptyList(),
    val searched: Boolean = false,
)
