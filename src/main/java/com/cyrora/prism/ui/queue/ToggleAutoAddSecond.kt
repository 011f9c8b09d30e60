/*
 * Behaves exactly like ToggleAutoAddFirst: each invocation calls QueueViewModel.toggleAutoAdd
 * once.
 */
package com.cyrora.prism.ui.queue

internal class ToggleAutoAddSecond(private val viewModel: QueueViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.toggleAutoAdd()
    }
}
