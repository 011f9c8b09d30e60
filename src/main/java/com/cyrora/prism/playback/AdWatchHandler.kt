package com.cyrora.prism.playback

import androidx.media3.common.MediaItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/** Runs the ad watch for the episode off the playback path. A failure is swallowed rather than
 * propagated; cancellation still propagates. */
internal class AdWatchHandler(
    private val service: PrismPlaybackService,
    private val item: MediaItem,
    private val timeline: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Rethrowing CancellationException keeps structured cancellation working; every other
        // failure ends here.
        runCatching { service.adWatch.watch(item.mediaId, timeline) }
            .onFailure { if (it is CancellationException) throw it }
    }
}
