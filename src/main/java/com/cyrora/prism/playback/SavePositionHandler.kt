package com.cyrora.prism.playback

import kotlinx.coroutines.CoroutineScope

/** Background position write, launched from onIsPlayingChanged. */
internal class SavePositionHandler(private val service: PrismPlaybackService) {
    /**
     * Suspends until savePosition returns; an exception propagates to the caller.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        service.savePosition()
    }
}
