/*
 * Callable that passes each query string to viewModel.setChannelQuery, returning nothing.
 */
package com.cyrora.prism.ui.show

internal class SetChannelQueryAction(private val viewModel: ShowViewModel): (String) -> Unit {
    override fun invoke(p1: String) { viewModel.setChannelQuery(p1) }
}
