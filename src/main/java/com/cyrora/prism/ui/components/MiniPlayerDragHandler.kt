/*
 * Turns horizontal drags on the mini player into a slide offset, an armed flag and a skip action.
 * Each move adds to a shared raw offset, which is converted into a damped, capped position that is
 * snapped onto the slide animatable. Haptics fire whenever the threshold is crossed. Both end and
 * cancel disarm and animate the slide back to rest, but only end can run a skip.
 */
package com.cyrora.prism.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.cyrora.prism.designsystem.theme.PrismMotion
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.sign

/** Horizontal swipe on the mini player: past [markPx] it arms, and releasing an armed swipe skips back or forward. */
internal class MiniPlayerDragHandler(
    private val rawDelegate: MutableFloatState,
    private val armedDelegate: MutableState<Boolean>,
    private val haptics: HapticFeedback,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val backDelegate: State<() -> Unit>,
    private val forwardDelegate: State<() -> Unit>,
    private val slide: Animatable<Float, AnimationVector1D>,
    private val motion: PrismMotion,
    private val markPx: Float,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Drag start zeroes the raw offset and the armed flag, so each gesture is measured from
        // its own origin.
        detectHorizontalDragGestures(
            onDragStart = {
                rawDelegate.floatValue = 0f
                armedDelegate.value = false
            },
            onDragEnd = {
                if (armedDelegate.value) {
                    haptics.performHapticFeedback(HapticFeedbackType.Confirm)
                    // A rightward (positive) total calls back; any other total calls forward.
                    if (rawDelegate.floatValue > 0) backDelegate.value() else forwardDelegate.value()
                }
                armedDelegate.value = false
                coroutineScope.launch { slide.animateTo(0f, motion.bounce()) }
            },
            onDragCancel = {
                armedDelegate.value = false
                coroutineScope.launch { slide.animateTo(0f, motion.bounce()) }
            },
        ) { change, dragAmount ->
            change.consume()
            rawDelegate.floatValue += dragAmount
            val abs = abs(rawDelegate.floatValue)
            // Past the mark the drag is damped so the bar resists further pulling.
            val eased = if (abs < markPx) abs else markPx + (abs - markPx) * 0.35f
            // With markPx 100, a raw offset of 140 gives eased 100 + 40 × 0.35 = 114. The slide
            // never passes 160 in either direction.
            coroutineScope.launch { slide.snapTo(sign(rawDelegate.floatValue) * eased.coerceAtMost(markPx * 1.6f)) }
            val nextArmed = abs >= markPx
            // Haptics fire only when the armed state changes, not on every move event.
            if (nextArmed != armedDelegate.value) {
                armedDelegate.value = nextArmed
                haptics.performHapticFeedback(
                    if (nextArmed) HapticFeedbackType.GestureThresholdActivate else HapticFeedbackType.SegmentTick,
                )
            }
        }
    }
}
