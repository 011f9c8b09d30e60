/*
 * Zero-argument handler that asks the view model to hold one episode, identified by its id.
 */
package com.cyrora.prism.ui.queue

import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.ui.components.UndoController

internal class HoldEpisodeAction(
    private val viewModel: QueueViewModel,
    private val show: EpisodeWithShow,
    private val undo: UndoController,
) : () -> Unit {
    override fun invoke() {
        // A fresh UndoShowForHold is built on each call, so hold gets this UndoController.
        viewModel.hold(show.episode.id, UndoShowForHold(undo))
    }
}
