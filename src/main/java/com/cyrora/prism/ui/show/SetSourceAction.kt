/*
 * Callable that passes each source string to viewModel.setSource, returning nothing.
 */
package com.cyrora.prism.ui.show

internal class SetSourceAction(private val viewModel: ShowViewModel): (String) -> Unit {
    override fun invoke(p1: String) { viewModel.setSource(p1) }
}
