/*
 * Turns horizontal drags into a scrub fraction clamped to 0..1 and seeks only when the drag ends.
 * Start, move and end events share dragState, which is null outside a drag. seekState and
 * marksState are read at event time, so callers can change them without restarting the detector.
 * Haptics fire on drag start and on a move that crosses a mark.
 */
package com.cyrora.prism.ui.components

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class WaveformScrubberDragHandler(
    private val enabled: Boolean,
    private val haptics: HapticFeedback,
    private val dragState: MutableState<Float?>,
    private val seekState: State<(Float) -> Unit>,
    private val marksState: State<List<Float>>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // A disabled handler returns at once, so no drag is ever detected.
        if (!enabled) return
        val haptics = haptics
        val dragState = dragState
        val seekState = seekState
        val marksState = marksState
        detectHorizontalDragGestures(
            onDragStart = { offset ->
                haptics.performHapticFeedback(HapticFeedbackType.GestureThresholdActivate)
                dragState.value = (offset.x / size.width).coerceIn(0f, 1f)
            },
            onDragEnd = {
                dragState.value?.let { seekState.value(it) }
                dragState.value = null
            },
            onDragCancel = { dragState.value = null },
            onHorizontalDrag = { change, _ ->
                val previous = dragState.value
                val updated = (change.position.x / size.width).coerceIn(0f, 1f)
                if (previous != null) {
                    // The low bound is exclusive and the high bound inclusive, so going forward
                    // and stopping on a mark ticks only once. For example, a move from 0.4 to 0.5
                    // with a mark at 0.5 ticks, and the next move from 0.5 to 0.6 does not.
                    val low = minOf(previous, updated)
                    val high = maxOf(previous, updated)
                    // Tick when the drag crosses a mark.
                    if (marksState.value.any { it > low && it <= high }) {
                        haptics.performHapticFeedback(HapticFeedbackType.SegmentTick)
                    }
                }
                dragState.value = updated
            },
        )
    }
}
