/*
 * Zero-argument handler that moves the queue item at index to the first position.
 */
package com.cyrora.prism.ui.queue

internal class MoveToTopAction(
    private val viewModel: QueueViewModel,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        // For example, index 3 gives move(3, 0).
        viewModel.move(index, 0)
    }
}
