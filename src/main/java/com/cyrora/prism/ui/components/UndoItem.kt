/*
 * Immutable entry compared by reference; UndoController.dismiss matches it by id, and null onUndo
 * means nothing to undo.
 */
package com.cyrora.prism.ui.components

class UndoItem(
    val id: Long,
    val message: String,
    val onUndo: (() -> Unit)?,
)
