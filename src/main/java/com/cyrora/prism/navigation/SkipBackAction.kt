/*
 * Callback that asks the player connection to skip backward.
 */
package com.cyrora.prism.navigation

import com.cyrora.prism.playback.PlayerConnection

internal class SkipBackAction(private val player: PlayerConnection) : () -> Unit {
    override fun invoke() = player.skipBack()
}
