package com.cyrora.prism.data.source

import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.ShowEntity

interface YouTubeMatcher {
    /** Map a show's episodes to their best-guess video URL. */
    suspend fun matchEpisodes(
        show: ShowEntity,
        channelUrl: String,
        episodes: List<EpisodeEntity>,
    ): Map<String, String>

    /** Try to discover the show's podcast-over-YouTube channel. */
    suspend fun matchShow(show: ShowEntity, episodes: List<EpisodeEntity>): YouTubeChannelRef?

    /** Match one episode on demand. */
    suspend fun matchEpisode(show: ShowEntity, episode: EpisodeEntity): String?

    companion object {
        /** How often an older unmatched episode is retried. */
        const val RECHECK_MS = 7L * 24 * 3_600_000

        /**
         * Pure policy: whether an episode is due for another match pass.
         * Episodes published within the last 30 days are retried every
         * 20 hours, older ones every RECHECK_MS.
         */
        fun due(publishedAt: Long, checkedAt: Long, now: Long = System.currentTimeMillis()): Boolean {
            // 30 × 86,400,000 ms = 30 days.
            val probe = now - publishedAt < 30L * 86_400_000
            // 72,000,000 ms is 20 hours; RECHECK_MS is 604,800,000 ms, or 7 days.
            val pass = if (probe) 72_000_000L else RECHECK_MS
            // Strictly greater: an episode published 10 days ago and checked exactly 20 h ago is
            // not yet due, but at 21 h it is.
            return now - checkedAt > pass
        }
    }
}
