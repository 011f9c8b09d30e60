package com.cyrora.prism.ui.nowplaying

import com.cyrora.prism.playback.PlayerConnection

// cycleVoice() returns a Job; the action ignores it.
internal class CycleVoiceAction(private val player: PlayerConnection) : () -> Unit {
  /**
   * A block body keeps invoke returning Unit, as () -> Unit requires.
   */
  override fun invoke() {
    player.cycleVoice()
  }
}
