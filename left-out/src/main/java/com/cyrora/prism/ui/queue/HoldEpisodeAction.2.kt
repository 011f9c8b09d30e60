package com.cyrora.prism.ui.queue

import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.ui.components.UndoController

/** Puts the row's episode on hold, offering an undo. */
internal class HoldEpisodeAction(
    private val vm: QueueViewModel,
    private val show: EpisodeWithShow,
    private val undo: UndoController,
) : () -> Unit {
    /**
     * A fresh callback is built on every invocation; the view model decides when to show it.
     */
    override fun invoke() = vm.hold(show.episode.id, ShowUndoCallback(undo))
}
