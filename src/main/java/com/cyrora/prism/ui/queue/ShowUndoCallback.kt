package com.cyrora.prism.ui.queue

import com.cyrora.prism.ui.components.UndoController

/** Shows an undo prompt with the given message and undo action. */
internal class ShowUndoCallback(
    private val undo: UndoController,
) : (String, () -> Unit) -> Unit {
    /**
     * Forwards message and undo action unchanged, as a plain function value.
     */
    override fun invoke(msg: String, back: () -> Unit) = undo.show(msg, back)
}
