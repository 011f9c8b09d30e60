package com.cyrora.prism.data.repo

import com.cyrora.prism.data.source.DirectoryResult

/** Charts for Discover: rising and currently playing shows, and when they were fetched. */
data class DiscoverCharts(
    val rising: List<DirectoryResult>,
    val playing: List<DirectoryResult>,
    val fetchedAt: Long,
)
