/*
 * Zero-argument handler that asks the view model to stop waiting on one YouTube wait row.
 */
package com.cyrora.prism.ui.queue

import com.cyrora.prism.data.db.YouTubeWaitEntity
import com.cyrora.prism.ui.components.UndoController

internal class StopWaitingAction(
    private val viewModel: QueueViewModel,
    private val row: YouTubeWaitEntity,
    private val undo: UndoController,
) : () -> Unit {
    override fun invoke() {
        // The full entity goes with an adapter so stopWaiting can show its undo through
        // UndoController.
        viewModel.stopWaiting(row, UndoShowForStopWaiting(undo))
    }
}
