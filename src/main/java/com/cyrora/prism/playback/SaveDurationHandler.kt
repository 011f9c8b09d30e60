/*
 * Suspend wrapper that forwards straight to the service's duration save, adding no steps of its
 * own.
 */
package com.cyrora.prism.playback

import kotlinx.coroutines.CoroutineScope

/** Persists the episode's duration. */
internal class SaveDurationHandler(private val service: PrismPlaybackService) {
    suspend operator fun invoke(scope: CoroutineScope) {
        service.saveDuration()
    }
}
