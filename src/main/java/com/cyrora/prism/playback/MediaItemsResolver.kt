package com.cyrora.prism.playback

import androidx.media3.common.MediaItem
import androidx.media3.session.MediaSession
import com.cyrora.prism.data.db.palette
import kotlinx.coroutines.CoroutineScope

/**
 * Resolves a browser-requested [single] item into the item plus its resume position, marking it
 * now playing and dropping it from the queue. Falls back to an empty set when it can't be prepared.
 */
internal class MediaItemsResolver(private val service: PrismPlaybackService, private val single: MediaItem) {
    /**
     * An id that can't be prepared yields an empty list with index 0 and start 0, and leaves
     * speed, queue and now playing untouched.
     */
    suspend operator fun invoke(scope: CoroutineScope): MediaSession.MediaItemsWithStartPosition {
        val item = service.items.prepare(single.mediaId) ?: return MediaSession.MediaItemsWithStartPosition(
            emptyList(),
            0,
            0L,
        )
        // Speed comes from the prepared item, so it is set before the item is returned.
        service.player.setPlaybackSpeed(item.speed)
        service.queue.remove(single.mediaId)
        service.settings.setNowPlaying(single.mediaId, item.source.show.palette)
        // Start index 0 points at the only item; startMs is its resume position.
        return MediaSession.MediaItemsWithStartPosition(listOf(item.item), 0, item.startMs)
    }
}
