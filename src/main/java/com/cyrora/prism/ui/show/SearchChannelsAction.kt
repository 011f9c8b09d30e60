/*
 * Zero-argument callable that forwards each invocation to viewModel.searchChannels, returning
 * nothing.
 */
package com.cyrora.prism.ui.show

internal class SearchChannelsAction(private val viewModel: ShowViewModel): () -> Unit {
    override fun invoke() { viewModel.searchChannels() }
}
