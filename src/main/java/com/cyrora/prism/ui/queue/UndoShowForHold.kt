/*
 * Adapts UndoController.show to the (message, undo callback) function type that
 * QueueViewModel.hold takes.
 */
package com.cyrora.prism.ui.queue

import com.cyrora.prism.ui.components.UndoController

internal class UndoShowForHold(private val undo: UndoController) : (String, () -> Unit) -> Unit {
    override fun invoke(msg: String, back: () -> Unit) = undo.show(msg, back)
}
