package com.cyrora.prism.data.repo

import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.source.YouTubeChannelRef
import com.cyrora.prism.data.source.youtube.YouTubeClient
import com.cyrora.prism.data.source.youtube.YtChannel
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class YouTubeRepository @Inject constructor(
    private val db: PrismDatabase,
    private val yt: YouTubeClient,
) {
    /**
     * Singleton-wide mutex that is not reentrant, so code running under it must not call matchShow
     * again.
     */
    private val lock = Mutex()

    /** Links a show to a YouTube channel, clearing old matches, then schedules a fresh match. */
    suspend fun setChannel(showId: String, channel: YouTubeChannelRef) {
        // Matches are cleared before the new channel is stored, so those from the previous channel
        // don't survive the switch.
        db.episodes().clearYouTubeMatches(showId)
        db.shows().setYouTubeChannel(showId, channel.url, channel.name)
        db.shows().setSourcePref(showId, "YOUTUBE", true)
        scheduleMatch(showId, force = false, replace = true)
    }

    suspend fun findChannels(query: String): List<YtChannel> = yt.resolveChannel(query)

    /** Runs the match for a show while holding the repository lock. */
    suspend fun matchShow(showId: String, force: Boolean = false): Int = lock.withLock {
        matchShowLocked(showId, force)
    }
}
