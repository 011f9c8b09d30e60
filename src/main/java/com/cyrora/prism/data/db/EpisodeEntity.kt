/*
 * Defines the Room row for one episode in the "episodes" table, holding feed metadata, media links
 * and YouTube match fields next to per-episode playback and download state. Both source fields
 * default to "RSS".
 */
package com.cyrora.prism.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Indexes on showId and publishedAt back queries that filter by show or sort by publish time. When
 * the defaulted fields are omitted, a new row starts at positionSec 0, unplayed, with
 * downloadState 0 and addedAt set to the construction time.
 */
@Entity(tableName = "episodes", indices = [Index("showId"), Index("publishedAt")])
data class EpisodeEntity(
    @PrimaryKey val id: String,
    val showId: String,
    val guid: String,
    val number: Int?,
    val season: Int? = null,
    val title: String,
    val publishedAt: Long,
    val durationSec: Int,
    val enclosureUrl: String,
    val enclosureType: String?,
    val enclosureLength: Long,
    val artUrl: String?,
    val showNotesHtml: String,
    val chaptersUrl: String?,
    val chaptersData: String? = null,
    val transcriptUrl: String?,
    val youtubeVideoId: String? = null,
    val youtubeCheckedAt: Long = 0,
    val youtubeLocked: Boolean = false,
    val youtubeRejected: String? = null,
    val resolvedSource: String = "RSS",

    val positionSec: Int = 0,
    val played: Boolean = false,
    val lastPlayedAt: Long? = null,
    val downloadState: Int = 0,
    val downloadedBytes: Long = 0,
    val localPath: String? = null,
    val downloadSource: String = "RSS",

    val addedAt: Long = System.currentTimeMillis(),
    val syncAt: Long = 0,
)
