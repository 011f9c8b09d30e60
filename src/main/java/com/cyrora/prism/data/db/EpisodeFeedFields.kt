package com.cyrora.prism.data.db

/**
 * The feed-derived fields of an episode, projected instead of the full entity.
 */
data class EpisodeFeedFields(
    val id: String,
    val number: Int?,
    val season: Int?,
    val title: String,
    val publishedAt: Long,
    val durationSec: Int,
    val enclosureUrl: String,
    val enclosureType: String?,
    val enclosureLength: Long,
    val artUrl: String?,
    val showNotesHtml: String,
    val chaptersUrl: String?,
    val transcriptUrl: String?,
)
