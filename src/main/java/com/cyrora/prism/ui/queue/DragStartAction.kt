/*
 * Starts a row drag: it fires a long-press haptic, then records this row's index as both the
 * dragged row and its current target slot, with zero offset.
 */
package com.cyrora.prism.ui.queue

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

/** Drag start: picks up the row at [index]. */
internal class DragStartAction(
    private val haptics: HapticFeedback,
    private val index: Int,
    private val dragIndex: MutableState<Int?>,
    private val dragOffset: MutableFloatState,
    private val dragSlot: MutableState<Int>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        dragIndex.value = index
        dragOffset.floatValue = 0f
        // The slot starts equal to the index, so a drop without movement commits no move.
        dragSlot.value = index
    }
}
