package com.cyrora.prism.data.source

/**
 * Fetches and parses a podcast's RSS feed.
 */
interface FeedParser {
    /**
     * Returns a non-null feed; fetchIfChanged calls this unless an implementation overrides it.
     */
    suspend fun fetch(feedUrl: String): ParsedFeed

    /**
     * Fetches the feed only if it changed, null meaning unchanged; the default simply defers to
     * [fetch].
     */
    suspend fun fetchIfChanged(feedUrl: String): ParsedFeed? = fetch(feedUrl)
}
