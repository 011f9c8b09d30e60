/*
 * Callback that asks the library view model to refresh, holding no other state.
 */
package com.cyrora.prism.ui.library

internal class LibraryRefreshAction(
    private val viewModel: LibraryViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.refresh()
}
