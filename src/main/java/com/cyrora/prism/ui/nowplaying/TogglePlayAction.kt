/*
 * Exposes player.togglePlay as a no-argument callback that UI controls can invoke.
 */
package com.cyrora.prism.ui.nowplaying

import com.cyrora.prism.playback.PlayerConnection

internal class TogglePlayAction(private val player: PlayerConnection) : () -> Unit {
  override fun invoke() = player.togglePlay()
}
