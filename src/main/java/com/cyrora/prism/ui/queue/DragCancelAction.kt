/*
 * Handles a cancelled row drag without changing the order: it hands the row's current drag offset
 * to a spring settle and resets the shared drag state.
 */
package com.cyrora.prism.ui.queue

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

import com.cyrora.prism.data.db.EpisodeWithShow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Drag cancel: settles the row back into its original slot. */
internal class DragCancelAction(
    private val shown: List<EpisodeWithShow>,
    private val scope: CoroutineScope,
    private val dragIndex: MutableState<Int?>,
    private val dragOffset: MutableFloatState,
    private val settleOffset: MutableFloatState,
    private val settlingId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        val from = dragIndex.value
        if (from != null) {
            // Copy before zeroing the drag offset below, so the row springs from where the pointer
            // left it, e.g. 120f down to 0.
            settleOffset.floatValue = dragOffset.floatValue
            settlingId.value = shown[from].episode.id
            scope.launch {
                settleAndClear(settleOffset, settlingId)
            }
        }
        // Reset even when no drag was active.
        dragIndex.value = null
        dragOffset.floatValue = 0f
    }
}
