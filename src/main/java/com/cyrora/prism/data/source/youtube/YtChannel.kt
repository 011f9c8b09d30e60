package com.cyrora.prism.data.source.youtube

/**
 * A YouTube channel as returned by the [YouTubeClient].
 */
data class YtChannel(
    val url: String,
    val name: String,
    val subscribers: Long = -1,
    val avatarUrl: String? = null,
)
