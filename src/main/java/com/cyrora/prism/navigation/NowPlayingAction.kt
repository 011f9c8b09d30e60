/*
 * Zero-argument callback that opens the player sheet on page 0.
 */
package com.cyrora.prism.navigation

internal class NowPlayingAction(private val nav: PrismNav) : () -> Unit {
    override fun invoke() = nav.nowPlaying()
}
