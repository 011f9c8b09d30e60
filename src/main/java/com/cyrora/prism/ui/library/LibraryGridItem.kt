/*
 * Draws one cell of a lazy grid of episodes: it takes the episode at the grid index and renders it
 * as an EpisodeListRow with an open action and a reveal modifier.
 */
package com.cyrora.prism.ui.library

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.designsystem.component.RevealState
import com.cyrora.prism.designsystem.component.reveal
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.ui.components.EpisodeListRow

internal class LibraryGridItem(
    private val items: List<EpisodeWithShow>,
    private val nav: PrismNav,
    private val revealer: RevealState,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, i: Int) {
        // An index outside items throws here, so the grid's item count must come from this same
        // list.
        val show = items[i]
        EpisodeListRow(
            show.episode,
            show.show,
            remember(nav, show) { LibraryEpisodeOpenAction(nav, show) },
            Modifier.reveal(revealer, "e${show.episode.id}", i),
            true,
            0.dp,
        )
    }
}
