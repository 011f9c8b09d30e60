package com.cyrora.prism.playback

import kotlinx.coroutines.CoroutineScope

/** Launched from onMediaItemTransition: lets the queue decide the fate of [replaced], the item
 * being moved past. */
internal class KeepUnfinishedHandler(private val service: PrismPlaybackService, private val replaced: String) {
    /**
     * replaced is the media id of the item being left, not the new one.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        service.queue.keepUnfinished(replaced)
    }
}
