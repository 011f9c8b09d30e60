/*
 * Makes the same releaseNow call as ReleaseNowAction. QueueWaitingRowContent remembers this one
 * and hands it to WaitingRow.
 */
package com.cyrora.prism.ui.queue

import com.cyrora.prism.data.db.YouTubeWaitEntity
import com.cyrora.prism.ui.components.UndoController

internal class ReleaseNowRowAction(
    private val viewModel: QueueViewModel,
    private val row: YouTubeWaitEntity,
    private val undo: UndoController,
) : () -> Unit {
    override fun invoke() {
        // UndoShowForReleaseNowRow forwards messages and undo callbacks to this UndoController.
        viewModel.releaseNow(row, UndoShowForReleaseNowRow(undo))
    }
}
