/*
 * Function object that flips the auto-add setting through QueueViewModel.toggleAutoAdd when
 * invoked.
 */
package com.cyrora.prism.ui.queue

internal class ToggleAutoAddFirst(private val viewModel: QueueViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.toggleAutoAdd()
    }
}
