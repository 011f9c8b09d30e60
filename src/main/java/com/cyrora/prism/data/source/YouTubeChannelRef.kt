package com.cyrora.prism.data.source

/**
 * Pairs a YouTube channel's URL with its display name.
 */
data class YouTubeChannelRef(val url: String, val name: String)
