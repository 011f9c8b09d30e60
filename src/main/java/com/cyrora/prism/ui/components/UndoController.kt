package com.cyrora.prism.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Post-action undo state. Observe [current]. */
class UndoController {
    private var next = 0L

    /** The visible undo item, or null when none is showing. Snapshot state, observe it. */
    var current by mutableStateOf<UndoItem?>(null)
        private set

    /**
     * Show the undo toast. [onUndo] is invoked if the user taps undo before the
     * item is dismissed.
     */
    fun show(message: String, onUndo: () -> Unit) {
        // Each item gets a fresh id, so a stale dismiss for a replaced item cannot clear this one.
        current = UndoItem(id = ++next, message = message, onUndo = onUndo)
    }

    /** Show a confirmation with no undo action. */
    fun info(message: String) {
        current = UndoItem(id = ++next, message = message, onUndo = null)
    }

    /** Run the pending undo, if any. */
    fun undo() {
        val item = current ?: return
        // Cleared before invoking, so a repeated undo() finds nothing and never runs onUndo twice.
        current = null
        item.onUndo?.invoke()
    }

    /** Clear the item only if it still has the matching id. */
    fun dismiss(id: Long) {
        if (current?.id == id) current = null
    }
}
