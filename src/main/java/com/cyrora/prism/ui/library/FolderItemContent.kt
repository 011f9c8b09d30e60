/*
 * Renders one folder cell of a lazy grid by index, collecting the shows whose folderId matches the
 * folder and drawing either a row or a tile. Because listView is read during composition, toggling
 * it recomposes the cell into the other layout.
 */
package com.cyrora.prism.ui.library

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.cyrora.prism.data.db.FolderEntity
import com.cyrora.prism.data.db.ShowWithCounts
import com.cyrora.prism.designsystem.component.RevealState
import com.cyrora.prism.designsystem.component.reveal

internal class FolderItemContent(
    private val items: List<FolderEntity>,
    private val shows: List<ShowWithCounts>,
    private val revealer: RevealState,
    private val openFolderId: MutableState<Long?>,
    private val selection: MutableState<Set<String>?>,
    private val listView: State<Boolean>,
    ) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        val folder = items[i]
        // The filter runs on every composition, and a folder with no matching shows gets an empty
        // list.
        val inFolder = shows.filter { it.show.folderId == folder.id }
        val mod = Modifier.reveal(revealer, "f${folder.id}", i)
        // The open action is reused until openFolderId or the folder changes.
        val onOpen = remember(openFolderId, folder) { LibraryFolderOpenAction(folder, selection, openFolderId) }
        if (listView.value) {
            FolderRow(folder = folder, shows = inFolder, modifier = mod, onOpen = onOpen)
        } else {
            FolderTile(folder = folder, shows = inFolder, modifier = mod, onOpen = onOpen)
        }
    }
}
