/*
 * Draws one episode row of a lazy list by index and routes its clicks into a shared selection set.
 * That set is null when no selection is active. Each click writes a new set into selectionState,
 * which the caller owns, and that write recomposes the rows. Each row ends with an inset hairline
 * divider.
 */
package com.cyrora.prism.ui.show

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.designsystem.component.RevealState
import com.cyrora.prism.designsystem.component.reveal
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.ui.components.EpisodeListRow
import com.cyrora.prism.ui.components.Hairline

// Row content for each episode of the show: a click opens the episode, or toggles it while a
// selection is active; a long click adds it to the selection.
class IndexedItemContent(
    private val items: List<EpisodeEntity>,
    private val show: ShowEntity,
    private val nav: PrismNav,
    private val revealer: RevealState,
    private val selectionState: MutableState<Set<String>?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Indexing throws if i is outside items, so callers must pass indices within the list.
        val e = items[i]
        // animateItem is a LazyItemScope extension, which is why the modifier is built inside
        // with(scope).
        Column(with(scope) { Modifier.animateItem() }) {
            val selected = selectionState.value
            // Keying on selected rebuilds the lambda whenever the selection changes, so a toggle
            // never works from a stale set.
            val onClick = remember(selected, nav, e) { {
                when (selected) {
                    null -> nav.episode(e.id)
                    else -> {
                        val s = selected.toMutableSet().also { s ->
                            if (e.id in s) s -= e.id else s += e.id
                        }
                        // Removing the last id stores null and ends selection mode: toggling "a"
                        // out of {"a"} leaves an empty set, which becomes null.
                        selectionState.value = s.takeUnless { it.isEmpty() }
                    }
                }
            } }
            val onLongClick = remember(selected, e) { {
                // Starts a selection when none exists; an id already present leaves the set
                // unchanged.
                selectionState.value = (selected ?: emptySet()) + e.id
            } }
            // selected stays null outside selection mode, so the row receives null rather than
            // false.
            EpisodeListRow(
                e, show, onClick,
                Modifier.reveal(revealer, e.id, i),
                onLongClick = onLongClick,
                selected = selected?.contains(e.id),
            )
            Hairline(Modifier.padding(horizontal = 20.dp))
        }
    }
}
