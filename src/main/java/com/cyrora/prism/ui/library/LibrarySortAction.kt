/*
 * Callback that forwards the chosen library sort to the view model's setSort.
 */
package com.cyrora.prism.ui.library

import com.cyrora.prism.data.settings.LibrarySort

internal class LibrarySortAction(
    private val viewModel: LibraryViewModel,
) : (LibrarySort) -> Unit {
    override fun invoke(sort: LibrarySort) {
        viewModel.setSort(sort)
    }
}
