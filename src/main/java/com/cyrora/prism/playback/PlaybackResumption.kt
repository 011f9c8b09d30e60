/*
 * Restores the last now-playing episode for resumption, setting the player to the speed and start
 * position that prepare returns, and throws when nothing is recorded or the episode can't be
 * prepared.
 */
package com.cyrora.prism.playback

import androidx.media3.session.MediaSession
import kotlinx.coroutines.flow.first

// --- resumption ------------------------------------------------------------

internal suspend fun PrismPlaybackService.playbackResumption(): MediaSession.MediaItemsWithStartPosition {
    val last = settings.nowPlaying.first()?.episodeId
        ?: error("Nothing to resume")
    val resolved = items.prepare(last)
        ?: error("Episode $last is gone")
    player.setPlaybackSpeed(resolved.speed)
    return MediaSession.MediaItemsWithStartPosition(
        listOf(resolved.item),
        /* startIndex = */ 0,
        resolved.startMs,
    )
}
