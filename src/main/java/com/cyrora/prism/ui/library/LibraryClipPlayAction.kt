/*
 * Click handler that starts playback of a clip's episode at the clip's start position.
 */
package com.cyrora.prism.ui.library

import com.cyrora.prism.data.db.ClipWithEpisode
import com.cyrora.prism.playback.PlayerConnection

internal class LibraryClipPlayAction(
    private val clip: ClipWithEpisode,
    private val player: PlayerConnection,
) : () -> Unit {
    override fun invoke() {
        // A clip with no episode does nothing; startSec is scaled to milliseconds as a Long, so 12
        // becomes 12000.
        clip.episode?.let {
            player.play(it.id, clip.clip.startSec * 1000L)
        }
    }
}
