/*
 * Shows an undo message for each non-null JumpUndo, naming the jump direction and both clock
 * times, with undoJump as its action.
 */
package com.cyrora.prism.navigation

import com.cyrora.prism.playback.JumpUndo
import com.cyrora.prism.playback.PlayerConnection
import com.cyrora.prism.ui.Fmt
import com.cyrora.prism.ui.components.UndoController
import kotlinx.coroutines.flow.FlowCollector

internal class JumpUndoCollector(
    private val actions: PrismNav,
    private val controller: UndoController,
    private val player: PlayerConnection,
) : FlowCollector<JumpUndo?> {
    override suspend fun emit(value: JumpUndo?) {
        val undo = value ?: return
        // No message is shown while the sheet is visible with a fraction below 0.5.
        if (actions.sheet.visible && actions.sheet.fraction < 0.5f) return
        // Equal times count as ahead; a jump from 90000 to 30000 ms reads as back.
        val direction = if (undo.toMs < undo.fromMs) "back" else "ahead"
        controller.show("Jumped $direction to ${Fmt.clock(undo.toMs)} · was ${Fmt.clock(undo.fromMs)}") {
            player.undoJump(undo)
        }
    }
}
