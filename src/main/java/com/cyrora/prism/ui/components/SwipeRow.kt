package com.cyrora.prism.ui.components

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrora.prism.designsystem.component.PrismIconImage
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.theme.LocalPrismMotion
import com.cyrora.prism.designsystem.theme.PrismType
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.sign

/**
 * The Prism swipe row — one gesture language for every swipeable surface.
 *
 * Two interactions covered by a single horizontal gesture:
 * - **Reveal**: a drag exposes the coloured affordance underneath, and
 *   releasing past [reach] of the width fires.
 * - **Fling**: a fast flick toward the revealed side past 15% travel fires too.
 *
 * The fill runs from ghost to 0.3 alpha as the drag approaches the threshold;
 * the face grows and fades in with it and jumps to 1.12× once armed. Arming
 * gives a [HapticFeedbackType.GestureThresholdActivate] tick, disarming a
 * [HapticFeedbackType.SegmentTick]. On fire the row slides a full width out,
 * then bounces back in from the other side, unless [dismiss] is set and the
 * row went toward the start. Short of the threshold the row bounces back.
 */
@Composable
fun SwipeRow(
    modifier: Modifier = Modifier,
    start: SwipeSpec? = null,
    end: SwipeSpec? = null,
    reach: Float = 0.45f,
    dismiss: Boolean = false,
    enabled: Boolean = true,
    content: @Composable () -> Unit,
) {
    // Bare content: no behaviour left, no gesture cost.
    if (start == null && end == null) {
        Box(modifier, contentAlignment = Alignment.TopStart) { content() }
        return
    }

    val motion = LocalPrismMotion.current
    val haptics = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    // Converted to px because the velocity passed to onDragStopped is in px per second. This keeps
    // the fling threshold the same on every density.
    val flingPx = with(density) { 900.dp.toPx() }

    // Zero until the first measure, and every threshold check treats that as "not ready".
    val widthPx = remember { mutableIntStateOf(0) }
    val offsetX = remember { mutableFloatStateOf(0f) }
    val armed = remember { mutableStateOf(false) }
    // True while the bounce animates — the face hides and drags are ignored then.
    val bouncing = remember { mutableStateOf(false) }
    // True from the start of a fire until it settles; new drags are not accepted then.
    val firing = remember { mutableStateOf(false) }
    // The drag lambda is remembered once, so it reads the specs through these to see the latest
    // values.
    val startState = rememberUpdatedState(start)
    val endState = rememberUpdatedState(end)

    // Drag moves the row, limited to a small overshoot toward a side without a
    // spec; crossing the reach threshold arms or disarms with a haptic tick.
    val state = rememberDraggableState { delta ->
        if (!bouncing.value) {
            val w = widthPx.intValue.toFloat()
            // Toward a side without a spec the row may only overshoot 6% of the width, e.g. 60px
            // of a 1000px row, as a hint that nothing is there; a side with a spec allows a full
            // width.
            val (lo, hi) = (if (endState.value != null) -w else -w * 0.06f) to
                (if (startState.value != null) w else w * 0.06f)
            offsetX.floatValue = (offsetX.floatValue + delta).coerceIn(lo, hi)
            // Arming needs a measured width, travel of at least reach × width (450px for 1000px at
            // 0.45), and a spec on the side being uncovered. The haptic fires only when this
            // result changes, not on every delta.
            val nowArmed = widthPx.intValue > 0 &&
                abs(offsetX.floatValue) >= widthPx.intValue * reach &&
                (if (offsetX.floatValue < 0) endState.value else startState.value) != null
            if (nowArmed != armed.value) {
                armed.value = nowArmed
                haptics.performHapticFeedback(
                    if (nowArmed) HapticFeedbackType.GestureThresholdActivate
                    else HapticFeedbackType.SegmentTick,
                )
            }
        }
    }

    // Slides the row out to the exit side, fires the action, then bounces back
    // unless it is a dismiss toward the start.
    fun SwipeSpec.fire(exitDir: Float, velocity: Float) {
        val w = widthPx.intValue.toFloat()
        firing.value = true
        scope.launch {
            animate(offsetX.floatValue, exitDir * w, velocity, animationSpec = tween(170)) { v, _ ->
                offsetX.floatValue = v
            }
            haptics.performHapticFeedback(HapticFeedbackType.Confirm)
            // The action runs only after the slide-out finishes and the confirm haptic has played.
            onTrigger()
            // A dismiss toward the start leaves the row parked at -w. Nothing here resets it, so
            // the caller is expected to remove the row.
            if (!(dismiss && exitDir < 0f)) {
                bouncing.value = true
                // Re-enter from the opposite side and settle.
                offsetX.floatValue = -exitDir * w * 0.6f
                animate(offsetX.floatValue, 0f, animationSpec = motion.bounce()) { v, _ ->
                    offsetX.floatValue = v
                }
                bouncing.value = false
            }
            firing.value = false
        }
    }

    // Underlay shows the spec for the side being uncovered, hidden while bouncing back.
    val revealed = when {
        bouncing.value -> null
        offsetX.floatValue < 0f -> end
        offsetX.floatValue > 0f -> start
        else -> null
    }

    // Clipping keeps the slid-out row and the underlay within the row's bounds.
    Box(modifier.onSizeChanged { widthPx.intValue = it.width }.clipToBounds()) {
        // The width check also keeps the progress division below from dividing by zero before the
        // first measure.
        if (revealed != null && widthPx.intValue > 0) {
            // Progress toward the threshold, from 0 to 1. For example, 225px on a 1000px row with
            // reach 0.45 gives 0.5: fill alpha 0.2, face scale 0.875, face alpha 0.675.
            val trackP = (abs(offsetX.floatValue) / (widthPx.intValue * reach)).coerceIn(0f, 1f)
            // Anchor the underlay to the edge being uncovered.
            val anchor = if (offsetX.floatValue < 0) AbsoluteAlignment.CenterRight else AbsoluteAlignment.CenterLeft
            Box(Modifier.matchParentSize(), contentAlignment = anchor) {
                // The underlay is exactly as wide as the uncovered strip, so it grows with the
                // drag.
                Box(
                    Modifier
                        .fillMaxHeight()
                        .width(with(density) { abs(offsetX.floatValue).toDp() })
                        .clipToBounds()
                        .background(revealed.color.copy(alpha = 0.1f + 0.2f * trackP)),
                    contentAlignment = anchor,
                ) {
                    // the face: icon and label, scaling up toward the threshold
                    // so armed reads as different.
                    Row(
                        Modifier
                            .wrapContentWidth(
                                if (offsetX.floatValue < 0) AbsoluteAlignment.Right else AbsoluteAlignment.Left,
                                unbounded = true,
                            )
                            .padding(horizontal = 22.dp)
                            .graphicsLayer {
                                // grows and fades in with progress; jumps to
                                // 1.12× once armed.
                                val s = if (armed.value) 1.12f else 0.75f + 0.25f * trackP
                                scaleX = s
                                scaleY = s
                                alpha = 0.35f + 0.65f * trackP
                            },
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        PrismIconImage(
                            revealed.icon, null,
                            tint = revealed.color, size = 22.dp,
                        )
                        Spacer(Modifier.width(8.dp))
                        PrismText(
                            revealed.label,
                            PrismType.label(11.sp, tracking = 0.14f),
                            color = revealed.color,
                            maxLines = 1,
                        )
                    }
                }
            }
        }

        Box(
            Modifier
                // Drags are read before the translation, so the row follows the finger one to one.
                .draggable(
                    state = state,
                    orientation = Orientation.Horizontal,
                    enabled = enabled && !firing.value,
                    onDragStopped = { velocity ->
                    val w = widthPx.intValue.toFloat()
                    val sideSpec = when {
                        offsetX.floatValue < 0 -> endState.value
                        else -> startState.value
                    }
                    val fling = abs(velocity) > flingPx &&
                        sign(velocity) == sign(offsetX.floatValue) &&
                        abs(offsetX.floatValue) > w * 0.15f
                    armed.value = false
                    if (sideSpec != null && w > 0f && (abs(offsetX.floatValue) >= w * reach || fling)) {
                        // Fires past the reach threshold, or on a fling: faster than the 900dp/s
                        // threshold, in the same direction as the offset, and past 15% of the
                        // width. The offset's sign is the exit direction, so +1 slides the row out
                        // past the end edge.
                        sideSpec.fire(sign(offsetX.floatValue), velocity)
                    } else {
                        // Not far enough: bounce back, carrying the release velocity.
                        scope.launch {
                            animate(
                                offsetX.floatValue, 0f,
                                initialVelocity = velocity,
                                animationSpec = motion.bounce(),
                            ) { v, _ -> offsetX.floatValue = v }
                        }
                    }
                    },
                )
                .graphicsLayer { translationX = offsetX.floatValue },
        ) { content() }
    }
}
