/*
 * Runs the service's swapToLocal step, taking no arguments and doing nothing else.
 */
package com.cyrora.prism.playback

internal class PositionDiscontinuitySwap(private val service: PrismPlaybackService) {
    suspend fun run() {
        service.swapToLocal()
    }
}
