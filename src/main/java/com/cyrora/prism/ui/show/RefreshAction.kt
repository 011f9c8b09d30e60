/*
 * Zero-argument callable that forwards each invocation to viewModel.refresh, returning nothing.
 */
package com.cyrora.prism.ui.show

internal class RefreshAction(private val viewModel: ShowViewModel): () -> Unit {
    override fun invoke() { viewModel.refresh() }
}
