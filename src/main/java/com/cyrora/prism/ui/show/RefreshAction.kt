package com.cyrora.prism.ui.show

/**
 * Adapts ShowViewModel.refresh to a () -> Unit callback.
 */
private class RefreshAction(private val viewModel: ShowViewModel): () -> Unit {
    override fun invoke() { viewModel.refresh() }
}
