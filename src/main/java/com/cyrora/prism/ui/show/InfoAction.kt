/*
 * Callable that passes each message string to undo.info, returning nothing.
 */
package com.cyrora.prism.ui.show

import com.cyrora.prism.ui.components.UndoController

internal class InfoAction(private val undo: UndoController): (String) -> Unit {
    override fun invoke(p1: String) { undo.info(p1) }
}
