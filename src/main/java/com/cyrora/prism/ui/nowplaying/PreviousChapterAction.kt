/*
 * Exposes player.previousChapter as a no-argument callback for UI event handlers.
 */
package com.cyrora.prism.ui.nowplaying

import com.cyrora.prism.playback.PlayerConnection

internal class PreviousChapterAction(private val player: PlayerConnection) : () -> Unit {
  override fun invoke() = player.previousChapter()
}
