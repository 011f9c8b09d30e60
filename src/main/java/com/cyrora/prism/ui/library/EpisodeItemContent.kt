/*
 * Renders one episode cell of a lazy grid by index, passing the episode and its show to
 * EpisodeListRow with a remembered tap action and a reveal modifier.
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

internal class EpisodeItemContent(
    private val items: List<EpisodeWithShow>,
    private val nav: PrismNav,
    private val revealer: RevealState,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        val row = items[i]
        // The tap action is recreated only when nav or the row changes, so recompositions reuse
        // the same callback object.
        val onClick = remember(nav, row) { LibraryEpisodeTapAction(nav, row) }
        EpisodeListRow(
            episode = row.episode,
            show = row.show,
            onClick = onClick,
            modifier = Modifier.reveal(revealer, "h${row.episode.id}", i),
            true,
            0.dp,
        )
    }
}
