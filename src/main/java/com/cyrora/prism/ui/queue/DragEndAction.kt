package com.cyrora.prism.ui.queue

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

import com.cyrora.prism.data.db.EpisodeWithShow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Drag end: commits the move and settles the row into its slot. */
internal class DragEndAction(
    private val shown: List<EpisodeWithShow>,
    private val vm: QueueViewModel,
    private val rowPx: Float,
    private val haptics: HapticFeedback,
    private val scope: CoroutineScope,
    private val dragIndex: MutableState<Int?>,
    private val dragSlot: MutableState<Int>,
    private val pending: MutableState<List<String>?>,
    private val justDropped: MutableState<Boolean>,
    private val dragOffset: MutableFloatState,
    private val settleOffset: MutableFloatState,
    private val settlingId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        val from = dragIndex.value
        if (from != null) {
            // Clamped because the slot can run past either end, e.g. slot 7 in a 5-row list
            // becomes 4.
            val slot = dragSlot.value.coerceIn(0, shown.lastIndex)
            val id = shown[from].episode.id
            if (slot != from) {
                // Moves the dragged id in a copy of the ids: from 1 to 3 turns [a,b,c,d] into
                // [a,c,d,b].
                pending.value = shown.map { it.episode.id }.toMutableList()
                    .apply { add(slot, removeAt(from)) }
                justDropped.value = true
                vm.move(from, slot)
            }
            // Continuity: carry the leftover pointer distance into a settle from the row's
            // new resting place (≈ the pointer's drop point) back to its slot.
            settleOffset.floatValue = dragOffset.floatValue - (slot - from) * rowPx
            settlingId.value = id
            // Light tactile "seated" on drop.
            haptics.performHapticFeedback(HapticFeedbackType.GestureEnd)
            scope.launch {
                settleAnimation(id, settleOffset, settlingId)
            }
        }
        // Reset even when no drag was active, so a stray end leaves no drag state.
        dragIndex.value = null
        dragOffset.floatValue = 0f
    }
}
