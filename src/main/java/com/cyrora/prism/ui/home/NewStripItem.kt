/*
 * Draws one strip item by casting the entry at the index to EpisodeWithShow, deriving position
 * flags and a reveal modifier keyed on the episode id, and passing them with a remembered open
 * callback to NewCard.
 */
package com.cyrora.prism.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.designsystem.component.RevealState
import com.cyrora.prism.designsystem.component.reveal
import com.cyrora.prism.navigation.PrismNav

class NewStripItem(
    private val items: List<*>,
    private val revealer: RevealState,
    private val nav: PrismNav,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val show = items[index] as EpisodeWithShow
        val isFirst = index == 0
        // True for odd indexes such as 1 and 3; index 0 gives false.
        val isLeftCol = (index % 2) == 1
        val modifier = Modifier.reveal(revealer, show.episode.id, index)
        val onOpen = remember(nav, show) { NewStripNav(nav, show) }
        NewCard(show, isFirst, isLeftCol, modifier, onOpen)
    }
}
