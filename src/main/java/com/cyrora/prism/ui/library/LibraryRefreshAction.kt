package com.cyrora.prism.ui.library

/**
 * Callback holding only the view model; each call asks it to refresh.
 */
private class LibraryRefreshAction(
    private val viewModel: LibraryViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.refresh()
}
