/*
 * Click handler that opens a folder by writing its id into the shared open-folder state.
 */
package com.cyrora.prism.ui.library

import androidx.compose.runtime.MutableState
import com.cyrora.prism.data.db.FolderEntity

internal class LibraryFolderOpenAction(
    private val folder: FolderEntity,
    private val selectionState: MutableState<Set<String>?>,
    private val openFolderIdState: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        // A tap is ignored while selection mode is on, that is while the selection state holds a
        // non-null set.
        if (selectionState.value == null) openFolderIdState.value = folder.id
    }
}
