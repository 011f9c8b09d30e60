/*
 * Renders one clip cell of a lazy grid by index: it reads the clip at that position, attaches a
 * reveal modifier and hands remembered play and delete actions to ClipRow.
 */
package com.cyrora.prism.ui.library

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.cyrora.prism.data.db.ClipWithEpisode
import com.cyrora.prism.designsystem.component.RevealState
import com.cyrora.prism.designsystem.component.reveal
import com.cyrora.prism.playback.PlayerConnection

internal class ClipItemContent(
    private val items: List<ClipWithEpisode>,
    private val revealer: RevealState,
    private val player: PlayerConnection,
    private val vm: LibraryViewModel,
    ) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val clip = items[i]
        val mod = Modifier.reveal(revealer, "c${clip.clip.id}", i)
        // Remembered actions are rebuilt only when their keys change, for example a new clip or
        // player.
        val onPlay = remember(clip, player) { LibraryClipPlayAction(clip, player) }
        val onOptions = remember(vm, clip) { LibraryClipDeleteAction(vm, clip) }
        ClipRow(clip = clip, modifier = mod, onPlay = onPlay, onOptions = onOptions)
    }
}
