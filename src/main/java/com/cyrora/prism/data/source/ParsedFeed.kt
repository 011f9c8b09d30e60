/*
 * Immutable value grouping a feed's header fields with its ParsedEpisode list.
 */
package com.cyrora.prism.data.source

data class ParsedFeed(
    val title: String,
    val author: String,
    val description: String,
    val artUrl: String?,
    val link: String?,
    val episodes: List<ParsedEpisode>,
)
