/*
 * Handles a tap on a show: with no selection it opens the show, otherwise it toggles the show's id
 * in the selection.
 */
package com.cyrora.prism.ui.library

import androidx.compose.runtime.MutableState
import com.cyrora.prism.data.db.ShowWithCounts
import com.cyrora.prism.navigation.PrismNav

internal class LibraryShowClickAction(
    private val selected: Set<String>?,
    private val nav: PrismNav,
    private val counts: ShowWithCounts,
    private val selectionState: MutableState<Set<String>?>,
) : () -> Unit {
    override fun invoke() {
        if (selected == null) {
            nav.show(counts.show.id)
        } else {
            // The toggle uses the snapshot taken at construction: from {a}, tapping a stores null,
            // and tapping b stores {a, b}.
            val id = counts.show.id
            // Toggle the show in the selection; an emptied selection ends selection mode.
            selectionState.value =
                (if (id in selected) selected - id else selected + id).takeIf { it.isNotEmpty() }
        }
    }
}
