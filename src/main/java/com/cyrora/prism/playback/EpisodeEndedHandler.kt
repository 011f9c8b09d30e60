package com.cyrora.prism.playback

import kotlinx.coroutines.CoroutineScope

/** Launched from onPlaybackStateChanged when the episode reaches its end. */
internal class EpisodeEndedHandler(private val service: PrismPlaybackService) {
    /**
     * Suspends until onEpisodeEnded returns; an exception propagates to the caller.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        service.onEpisodeEnded()
    }
}
