package com.cyrora.prism.ui.show

import com.cyrora.prism.data.source.youtube.YtChannel

/** Channel search UI state (no Compose types). */
data class ChannelSearch(
    val query: String = "",
    val loading: Boolean = false,
    val results: List<YtChannel> = emptyList(),
    val error: String? = null,
    val searched: Boolean = false,
)
