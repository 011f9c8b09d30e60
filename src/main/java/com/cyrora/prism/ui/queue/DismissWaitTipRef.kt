/*
 * Function object that calls QueueViewModel.dismissWaitTip each time it is invoked.
 */
package com.cyrora.prism.ui.queue

internal class DismissWaitTipRef(private val viewModel: QueueViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.dismissWaitTip()
    }
}
