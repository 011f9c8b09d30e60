/*
 * Callback that asks the library view model to toggle list view, holding no other state.
 */
package com.cyrora.prism.ui.library

internal class LibraryToggleListViewAction(
    private val viewModel: LibraryViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleListView()
    }
}
