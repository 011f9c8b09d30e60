/*
 * On a long press, adds the show's id to the selection, starting selection mode when none exists.
 */
package com.cyrora.prism.ui.library

import androidx.compose.runtime.MutableState
import com.cyrora.prism.data.db.ShowWithCounts

internal class LibraryShowLongClickAction(
    private val selected: Set<String>?,
    private val counts: ShowWithCounts,
    private val selectionState: MutableState<Set<String>?>,
) : () -> Unit {
    override fun invoke() {
        // A repeated id leaves the set unchanged.
        selectionState.value = (selected.orEmpty() + counts.show.id)
    }
}
