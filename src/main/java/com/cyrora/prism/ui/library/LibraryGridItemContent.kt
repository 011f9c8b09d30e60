/*
 * Draws one library grid cell by index: it reads the shared selection set, builds remembered click
 * handlers, adds a reveal modifier keyed by show id, and shows a row or a tile per the list-view
 * flag.
 */
package com.cyrora.prism.ui.library

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.cyrora.prism.data.db.ShowWithCounts
import com.cyrora.prism.designsystem.component.RevealState
import com.cyrora.prism.designsystem.component.reveal
import com.cyrora.prism.navigation.PrismNav

internal class LibraryGridItemContent(
    private val items: List<ShowWithCounts>,
    private val nav: PrismNav,
    private val revealer: RevealState,
    private val selection: MutableState<Set<String>?>,
    private val listView: State<Boolean>,
    private val openFolderId: MutableState<Long?>,
) {
    @Composable operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val swc = items[index]
        val sel = selection.value
        // Null while selection mode is off, letting the cell tell that apart from an unselected
        // show.
        val selected = sel?.contains(swc.show.id)
        val onClick = remember(sel, nav, swc) { LibraryShowClickAction(sel, nav, swc, selection) }
        val onLong = remember(sel, swc) { LibraryShowLongClickAction(sel, swc, selection) }
        val rv = Modifier.reveal(revealer, "s" + swc.show.id, index)
        if (listView.value) {
            ShowRow(swc, selected, rv, onLong, onClick)
        } else {
            // The tile's second argument is true only for index 0 while no folder is open.
            ShowTile(swc, index == 0 && openFolderId.value == null, selected, rv, onLong, onClick)
        }
    }
}
