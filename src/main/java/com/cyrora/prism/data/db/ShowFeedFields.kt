package com.cyrora.prism.data.db

import androidx.compose.runtime.Immutable

/** Slim projection of the show fields read and written during a feed refresh. */
@Immutable
data class ShowFeedFields(
    val id: String,
    val title: String,
    val author: String,
    val description: String,
    val artUrl: String?,
    val link: String?,
    val accent: Int?,
    val accent2: Int?,
    val deep: Int?,
    val avgL: Float?,
    val paletteFromTitle: Boolean,
    val following: Boolean,
    val subscribedAt: Long,
    val lastRefreshedAt: Long,
)
