package com.cyrora.prism.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The table has no indices besides the primary key: rssUrl is not unique, and several shows may
 * match one YouTube channel.
 */
@Entity(tableName = "shows")
/**
 * subscribedAt defaults to the clock at construction, so copy() keeps the old value while each new
 * instance gets the current time.
 */
data class ShowEntity(
    @PrimaryKey val id: String,
    val title: String,
    val author: String,
    val description: String,
    val artUrl: String?,
    val rssUrl: String,
    val link: String?,
    // Palette
    val accent: Int? = null,
    val accent2: Int? = null,
    val deep: Int? = null,
    val avgL: Float? = null,
    val paletteFromTitle: Boolean = false,
    // YouTube channel matching
    val youtubeChannelId: String? = null,
    val youtubeChannelName: String? = null,
    val sourcePref: String = "RSS",    // SourcePref name
    val sourcePrefUserSet: Boolean = false,
    val youtubeMatchedAt: Long = 0L,
    // Per-show content processing
    val speedOverride: Float? = null,
    val skipIntroSec: Int = 0,
    val skipOutroSec: Int = 0,
    val sponsorBlockEnabled: Boolean = true,
    // Download & notification
    val autoDownloadCount: Int = 0,
    val autoQueueNew: Boolean = true,
    val waitForYouTube: Boolean = false,
    val notifyNew: Boolean = false,
    val folderId: Long? = null,
    val following: Boolean = true,
    val subscribedAt: Long = System.currentTimeMillis(),
    val lastRefreshedAt: Long = 0L,
    val syncAt: Long = 0L,
)
