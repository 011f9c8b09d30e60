/*
 * Suspend wrapper whose single step awaits the service's local swap, so the launched coroutine
 * ends when it returns.
 */
package com.cyrora.prism.playback

import kotlinx.coroutines.CoroutineScope

/** Launched from onIsPlayingChanged to run [PrismPlaybackService.swapToLocal]. */
internal class SwapToLocalHandler(private val service: PrismPlaybackService) {
    suspend operator fun invoke(scope: CoroutineScope) {
        service.swapToLocal()
    }
}
