/*
 * Callable that forwards each query string to the view model's query method.
 */
package com.cyrora.prism.ui.search

internal class TranscriptQueryAction(private val viewModel: TranscriptSearchViewModel) : (String) -> Unit {
    override fun invoke(query: String) = viewModel.query(query)
}
