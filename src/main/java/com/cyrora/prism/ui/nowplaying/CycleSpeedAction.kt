/*
 * Adapts player.cycleSpeed into a plain no-argument function the UI can invoke.
 */
package com.cyrora.prism.ui.nowplaying

import com.cyrora.prism.playback.PlayerConnection

internal class CycleSpeedAction(private val player: PlayerConnection) : () -> Unit {
  override fun invoke() = player.cycleSpeed()
}
