/*
 * Function object that goes to the now-playing screen through PrismNav when invoked.
 */
package com.cyrora.prism.ui.queue

import com.cyrora.prism.navigation.PrismNav

internal class NowPlayingRef(private val nav: PrismNav) : () -> Unit {
    override fun invoke() = nav.nowPlaying()
}
