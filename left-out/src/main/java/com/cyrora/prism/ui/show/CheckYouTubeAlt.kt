/*
 * Zero-argument callable that forwards each invocation to viewModel.checkYouTube, returning
 * nothing.
 */
package com.cyrora.prism.ui.show

private class CheckYouTubeAlt(private val viewModel: ShowViewModel): () -> Unit {
    override fun invoke() { viewModel.checkYouTube() }
}
