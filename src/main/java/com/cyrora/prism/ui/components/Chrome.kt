/*
 * Builds the app's bottom chrome: a tab dock and a floating mini player that sits above it.
 * dockHeight decides how much bottom space the dock takes, and Dock uses it to size itself. In the
 * dock, each tab gets a column with an indicator bar whose width animates; the selected bar is
 * tinted and glows through drawGlow. MiniPlayer shows the current episode with skip-back and
 * play/pause buttons and a thin progress line. A horizontal swipe slides its content up to a fixed
 * limit, shows a skip hint behind it, and runs a skip on release only if the limit was reached.
 */
package com.cyrora.prism.ui.components

import android.graphics.BlurMaskFilter
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.input.pointer.pointerInput
import com.cyrora.prism.data.db.remainingSec
import com.cyrora.prism.designsystem.component.bouncyClickable
import com.cyrora.prism.designsystem.component.LoadingDots
import com.cyrora.prism.designsystem.component.PlayPauseIcon
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismIconImage
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismGeometry
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.designsystem.theme.LocalPrismMotion
import com.cyrora.prism.designsystem.theme.LocalSpectrum
import com.cyrora.prism.navigation.PrismTab
import com.cyrora.prism.playback.NowPlaying
import com.cyrora.prism.playback.PlayerUiState
import com.cyrora.prism.ui.Fmt
import kotlinx.coroutines.launch
import kotlin.math.abs

/** Total space the dock reserves at the bottom (content + gesture/nav inset). */
@Composable
fun dockHeight(): Dp {
    // Bottom inset of the navigation bar or gesture area, read as padding so it is already in Dp.
    val nav = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    // Takes the larger of the fixed height and content-plus-inset: if dockHeight were 80dp and
    // dockContentHeight 64dp, a 24dp inset would give 88dp, while no inset would keep 80dp.
    return maxOf(PrismGeometry.dockHeight, PrismGeometry.dockContentHeight + nav)
}

/** The bottom tab dock; its chrome background extends below its own bounds. */
@Composable
fun Dock(
    current: PrismTab,
    onSelect: (PrismTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Spectrum and motion are read once here and captured by the animation spec and draw lambdas
    // below.
    val spectrum = LocalSpectrum.current
    val motion = LocalPrismMotion.current
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(dockHeight())
            .drawBehind {
                // The fill is 160dp taller than the box, and drawBehind does not clip, so the
                // chrome colour still covers the screen edge if the dock is shifted or sits over
                // the inset.
                drawRect(
                    color = PrismColors.surfaceChrome,
                    size = Size(size.width, size.height + 160.dp.toPx())
                )
                // hairline along the top edge
                drawLine(
                    color = PrismColors.hairline,
                    start = Offset.Zero,
                    end = Offset(size.width, 0f),
                    strokeWidth = 1.dp.toPx()
                )
            }
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Each tab column has a fixed 78dp width, so SpaceEvenly spreads the leftover dock width
        // evenly around them.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // Builds one column per tab entry, in declaration order; only the entry equal to
            // current counts as selected.
            PrismTab.entries.forEach { tab ->
                val selected = tab == current
                val barSpectrum = spectrum
                // The bar grows to 44dp when its tab becomes selected and shrinks back to 10dp,
                // using the shared settle spec so it moves like other settling motion.
                val barWidth by animateDpAsState(
                    targetValue = if (selected) 44.dp else 10.dp,
                    animationSpec = motion.settle(),
                    label = "dockBar"
                )

                // The padding comes after bouncyClickable, so the 16dp above the bar is still part
                // of the touch target.
                Column(
                    Modifier
                        .width(78.dp)
                        .height(PrismGeometry.dockContentHeight)
                        .bouncyClickable(
                            onClick = { onSelect(tab) },
                            shape = RoundedCornerShape(12.dp),
                            onClickLabel = tab.label,
                            role = Role.Tab
                        )
                        .padding(top = 16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Box(
                        modifier = Modifier
                            .size(width = barWidth, height = 8.dp)
                            .drawBehind {
                                val identity = tab.identity
                                // A selected bar blends the tab's identity colour toward the
                                // spectrum accent by the glow fraction: glow 0 keeps the identity
                                // colour, 0.5 lands halfway, and 1 gives the accent; a neutral
                                // spectrum skips the blend.
                                if (selected) {
                                    val color = if (!barSpectrum.isNeutral) {
                                        lerp(
                                            identity,
                                            barSpectrum.accent.value,
                                            barSpectrum.glow.value
                                        )
                                    } else {
                                        identity
                                    }
                                    // The glow is drawn before the solid bar, so the bar sits on
                                    // top of its own halo.
                                    drawGlow(color.copy(alpha = 0.75f), 18.dp.toPx())
                                    drawRoundRect(
                                        color = color,
                                        cornerRadius = CornerRadius(
                                            4.dp.toPx(),
                                            4.dp.toPx()
                                        )
                                    )
                                } else {
                                    // An unselected bar is the identity colour at half alpha, with
                                    // no glow.
                                    drawRoundRect(
                                        color = identity.copy(alpha = 0.5f),
                                        cornerRadius = CornerRadius(
                                            4.dp.toPx(),
                                            4.dp.toPx()
                                        )
                                    )
                                }
                            }
                    )
                    Spacer(Modifier.height(9.dp))
                    // The label is full-strength text when selected and the dimmer text colour
                    // otherwise.
                    PrismText(
                        text = tab.label,
                        modifier = Modifier,
                        color = if (selected) PrismColors.text else PrismColors.text42,
                        style = PrismType.label(
                            size = 11.sp,
                            tracking = 0.14f
                        )
                    )
                }
            }
        }
    }
}

/** Draws a blurred, pill-shaped glow filling the bounds. */
private fun DrawScope.drawGlow(color: Color, radiusPx: Float) {
    // The blur uses the framework Paint's BlurMaskFilter, reached through the native canvas. A new
    // Paint is set up on each draw call.
    drawIntoCanvas { canvas ->
        val paint = Paint()
        paint.asFrameworkPaint().apply {
            isAntiAlias = true
            this.color = color.toArgb()
            maskFilter = BlurMaskFilter(radiusPx, BlurMaskFilter.Blur.NORMAL)
        }
        // Both corner radii are half the height, so the ends are fully round; the blur spreads the
        // colour past the bounds.
        canvas.drawRoundRect(
            left = 0f,
            top = 0f,
            right = size.width,
            bottom = size.height,
            radiusX = size.height / 2f,
            radiusY = size.height / 2f,
            paint = paint
        )
    }
}

/**
 * Floating mini player for the current episode. Tapping it calls onOpen; its buttons call
 * onSkipBack and onToggle. A horizontal swipe that reaches the full 64dp calls onSkipBack (swipe
 * right) or onSkipForward (swipe left) when the finger lifts. Time remaining and the progress line
 * come from the live player position when a duration is known.
 */
@Composable
fun MiniPlayer(
    nowPlaying: NowPlaying,
    state: PlayerUiState,
    onOpen: () -> Unit,
    onToggle: () -> Unit,
    onSkipBack: () -> Unit,
    modifier: Modifier = Modifier,
    onSkipForward: () -> Unit = {},
    /** Lazy segment-boundary supplier passed to [ThinProgress]. */
    segments: () -> List<ClosedFloatingPointRange<Float>> = { emptyList() },
    /**
     * Optional modifier for the cover widget. Defaults to identity (no modifier work).
     */
    coverModifier: Modifier = Modifier
) {
    // Read here so the draw and graphicsLayer lambdas below pick up the current accent colour.
    val spectrum = LocalSpectrum.current
    val shape = RoundedCornerShape(PrismGeometry.radiusMiniPlayer)
    val ep = nowPlaying.episode
    // With a known duration, remaining is whole seconds, truncated: duration 600000 ms and
    // position 150500 ms give 449 s. Otherwise it falls back to the episode's stored remainingSec.
    val remaining =
        if (state.durationMs > 0) ((state.durationMs - state.positionMs) / 1000).toInt() else ep.remainingSec

    // Swipe session animatables
    val motion = LocalPrismMotion.current
    val haptic = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    // Swipe limit and trigger distance in pixels; the drag is clamped to plus or minus this value.
    val maxOffsetPx = with(density) { 64.dp.toPx() }
    // offsetX drives what is drawn, dragOffset holds the raw clamped drag total, and armed records
    // whether the limit has been reached in the current drag.
    val offsetX = remember { Animatable(0f) }
    val dragOffset = remember { mutableFloatStateOf(0f) }
    val armed = remember { mutableStateOf(false) }

    // pointerInput is keyed on Unit and never restarts, so the gesture lambdas read skip callbacks
    // through updated state instead of keeping the first ones they captured.
    val currentOnSkipBack = rememberUpdatedState(onSkipBack)
    val currentOnSkipForward = rememberUpdatedState(onSkipForward)

    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = PrismGeometry.miniPlayerSideInset)
            .shadow(
                elevation = 24.dp,
                shape = shape,
                ambientColor = Color.Black,
                spotColor = Color.Black
            )
            .height(PrismGeometry.miniPlayerHeight)
            // Horizontal swipe: right skips back, left skips forward
            .pointerInput(Unit) {
                // Only a drag that ended while armed triggers a skip. End and cancel both reset
                // the state and spring offsetX back to zero.
                detectHorizontalDragGestures(
                    onDragStart = {
                        dragOffset.floatValue = 0f
                        armed.value = false
                    },
                    onDragEnd = {
                        if (armed.value) {
                            // A positive offset means the content was dragged right, which maps to
                            // skip back; left maps to skip forward.
                            if (dragOffset.floatValue > 0f) {
                                currentOnSkipBack.value()
                            } else {
                                currentOnSkipForward.value()
                            }
                        }
                        armed.value = false
                        dragOffset.floatValue = 0f
                        scope.launch {
                            // The return to centre uses the shared settle spec, so the hint fades
                            // as the offset shrinks.
                            offsetX.animateTo(0f, motion.settle())
                        }
                    },
                    onDragCancel = {
                        armed.value = false
                        dragOffset.floatValue = 0f
                        scope.launch {
                            // A cancelled drag resets and springs back without calling either
                            // skip.
                            offsetX.animateTo(0f, motion.settle())
                        }
                    },
                    onHorizontalDrag = { change, dragAmount ->
                        change.consume()
                        val newVal =
                            (dragOffset.floatValue + dragAmount).coerceIn(-maxOffsetPx, maxOffsetPx)
                        dragOffset.floatValue = newVal
                        scope.launch { offsetX.snapTo(newVal) }
                        val nowArmed = abs(newVal) >= maxOffsetPx
                        if (nowArmed && !armed.value) {
                            // Haptic feedback fires only on the change from unarmed to armed. With
                            // a 160px limit, drags of 100 then 80 clamp to 160 and arm once;
                            // further drag stays at 160 with no second pulse; pulling back to 150
                            // disarms until the limit is reached again.
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        }
                        armed.value = nowArmed
                    }
                )
            }
            .bouncyClickable(
                onClick = onOpen,
                shape = shape,
                onClickLabel = "Open player",
                pressedScale = 0.97f
            )
            .background(PrismColors.surfaceFloating, shape)
            .border(1.dp, PrismColors.hairlineStrong.copy(alpha = 0.12f), shape)
            .clip(shape)
    ) {
        // Skip hint revealed behind the content while swiping
        val offset = offsetX.value
        // The hint exists only while the content is displaced, including during the spring back.
        if (offset != 0f) {
            // Fraction of the limit travelled, from 0 to 1 in either direction.
            val progress = (abs(offset) / maxOffsetPx).coerceIn(0f, 1f)
            Row(
                Modifier
                    .align(if (offset > 0f) Alignment.CenterStart else Alignment.CenterEnd)
                    .padding(horizontal = 18.dp)
                    .graphicsLayer {
                        // Alpha goes from 0.3 to 1.0 with progress; at half travel it is 0.65.
                        alpha = 0.7f * progress + 0.3f
                        // Scale grows from 0.8 to 1.0 with progress, then jumps to 1.12 once
                        // armed, as a visual cue that releasing will skip.
                        val scale = if (armed.value) 1.12f else progress * 0.2f + 0.8f
                        scaleX = scale
                        scaleY = scale
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The hint sits at the start for a right swipe and at the end for a left swipe,
                // with the matching icon; both turn accent-coloured when armed.
                PrismIconImage(
                    icon = if (offset > 0f) PrismIcon.Replay10 else PrismIcon.Forward30,
                    tint = if (armed.value) spectrum.accent.value else PrismColors.text62,
                    size = 22.dp,
                    contentDescription = null
                )
                Spacer(Modifier.width(6.dp))
                // The back label uses a typographic minus sign; both values come from the player
                // state's skip settings.
                PrismText(
                    text = if (offset > 0f) "\u2212${state.skipBackSec}s" else "+${state.skipForwardSec}s",
                    style = PrismType.label(
                        size = 11.sp,
                        tracking = 0.08f
                    ),
                    color = if (armed.value) spectrum.accent.value else PrismColors.text62
                )
            }
        }

        // The content row is moved in graphicsLayer, so the swipe shifts only what is drawn, not
        // the layout. Because it is declared after the hint, it is drawn on top of the hint.
        Row(
            Modifier
                .fillMaxWidth()
                .height(PrismGeometry.miniPlayerHeight)
                .graphicsLayer {
                    translationX = offsetX.value
                }
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The episode's own art is used first; the show art is the fallback when it is null.
            Cover(
                url = ep.artUrl ?: nowPlaying.show.artUrl,
                title = nowPlaying.show.title,
                palette = nowPlaying.palette,
                modifier = Modifier.size(44.dp).then(coverModifier)
            )
            Spacer(Modifier.width(12.dp))
            // Weight gives the title column all width the fixed-size buttons leave, so long text
            // gets the squeeze.
            Column(Modifier.weight(1f)) {
                PrismText(text = ep.title, style = PrismType.title(15.sp))
                Spacer(Modifier.height(2.dp))
                // Subtitle combines the show title with the remaining seconds computed above,
                // formatted by Fmt.left.
                PrismText(
                    text = "${nowPlaying.show.title} · ${Fmt.left(remaining)}",
                    style = PrismType.label(11.5.sp, FontWeight.W500, 0.02f),
                    color = PrismColors.text50
                )
            }

            // skip back
            Box(
                modifier = Modifier
                    .size(width = 40.dp, height = 44.dp)
                    .bouncyClickable(
                        onClick = onSkipBack,
                        shape = RoundedCornerShape(10.dp),
                        onClickLabel = "Back ${state.skipBackSec} seconds"
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // This button calls onSkipBack directly, not through the updated-state copy used
                // by the swipe handler.
                PrismIconImage(
                    icon = PrismIcon.Replay10,
                    tint = PrismColors.text78,
                    size = 22.dp,
                    contentDescription = null
                )
            }

            Spacer(Modifier.width(4.dp))

            Box(
                modifier = Modifier
                    .size(44.dp)
                    .bouncyClickable(
                        onClick = onToggle,
                        shape = CircleShape,
                        onClickLabel = "Play or pause"
                    )
                    .drawBehind {
                        // The accent disc is drawn behind the icon on every frame, so it follows
                        // the current accent colour.
                        drawCircle(spectrum.accent.value)
                    },
                contentAlignment = Alignment.Center
            ) {
                // While preparing or buffering, loading dots replace the play/pause icon, even if
                // isPlaying is set.
                if (state.preparing || state.isBuffering) {
                    LoadingDots(color = PrismColors.onAccent, size = 22.dp)
                } else {
                    PlayPauseIcon(
                        playing = state.isPlaying,
                        size = 22.dp,
                        tint = PrismColors.onAccent
                    )
                }
            }
        }

        // Progress is position over duration, for example 150000 / 600000 gives 0.25, and 0 when
        // the duration is unknown. The bar is not inside the translated row, so it stays still
        // during a swipe.
        ThinProgress(
            progress = {
                if (state.durationMs > 0) state.positionMs.toFloat() / state.durationMs else 0f
            },
            modifier = Modifier.align(Alignment.BottomStart),
            color = spectrum.accent.value,
            segments = segments
        )
    }
}
