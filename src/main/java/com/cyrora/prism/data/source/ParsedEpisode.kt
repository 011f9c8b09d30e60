/*
 * Immutable value holding one episode's parsed fields; nullable fields may be absent, and season
 * defaults to null so callers can leave it out.
 */
package com.cyrora.prism.data.source

data class ParsedEpisode(
    val guid: String,
    val title: String,
    val publishedAt: Long,
    val durationSec: Int,
    val enclosureUrl: String,
    val enclosureType: String?,
    val enclosureLength: Long,
    val itunesEpisode: Int?,
    val artUrl: String?,
    val showNotesHtml: String,
    val chaptersUrl: String?,
    val transcriptUrl: String?,
    /** Season number, or null when not provided. */
    val season: Int? = null,
)
