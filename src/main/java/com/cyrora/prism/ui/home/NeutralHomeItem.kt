/*
 * Draws one lazy-list row by casting the entry at the index to EpisodeWithShow and handing
 * NeutralCard a padded modifier plus remembered open and play callbacks; any other entry type
 * makes the cast throw.
 */
package com.cyrora.prism.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.designsystem.component.staggeredEntrance
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.playback.PlayerConnection

class NeutralHomeItem(
    private val items: List<*>,
    private val nav: PrismNav,
    private val player: PlayerConnection,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val show = items[index] as EpisodeWithShow
        val modifier = Modifier.padding(horizontal = 20.dp, vertical = 5.dp)
            .staggeredEntrance(index + 1)
        // Kept across recompositions until nav or show changes.
        val onOpen = remember(nav, show) { NeutralHomeNav(nav, show) }
        val onPlay = remember(player, show) { NeutralHomePlay(player, show) }
        NeutralCard(show, modifier, onOpen, onPlay)
    }
}
