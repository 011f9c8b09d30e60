package com.cyrora.prism.playback

import androidx.media3.common.MediaItem
import kotlinx.coroutines.CoroutineScope

/** Rebuilds the current item after a player error and resumes at [at]. The first failure for an
 * episode invalidates its cached YouTube URL before the item is prepared again. */
internal class PlayerErrorRecovery(
    private val item: MediaItem,
    private val service: PrismPlaybackService,
    private val id: String,
    private val at: Long,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val videoId = item.youtubeVideoId
        // add returns true only the first time this id is recorded, so only that error forces a
        // refresh.
        val forceRefresh = service.refreshed.add(id)
        if (forceRefresh && videoId != null) {
            service.youtube.invalidate(videoId)
        }
        // A failure after the refresh falls back to the RSS enclosure; a null result leaves the
        // player stopped.
        val fresh = service.items.prepare(id, forceRss = !forceRefresh) ?: return
        service.player.setMediaItem(fresh.item, at)
        service.player.prepare()
        service.player.play()
    }
}
