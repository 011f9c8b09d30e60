/*
 * Stateless Jetpack Compose building blocks: a section label, a thin progress bar, several
 * buttons, a filter pill, equaliser bars, a hairline, an empty-state hint and a morphing follow
 * button. Each takes its state (progress, playing, selected, following) and an onClick from the
 * caller and keeps no state of its own. Colours and type come from PrismColors and PrismType.
 * Every clickable passes its visible or state-dependent text as the first argument to
 * bouncyClickable. LocalPrismMotion flags choose between full and reduced or static animation. The
 * progress bar reads its values through lambdas at draw time.
 */
package com.cyrora.prism.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyrora.prism.designsystem.component.PlayPauseIcon
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismIconImage
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.component.bouncyClickable
import com.cyrora.prism.designsystem.theme.LocalPrismMotion
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismType

// ---------------------------------------------------------------------------
// Shared UI primitives
// ---------------------------------------------------------------------------

@Composable
fun SectionLabel(
    text: String,
    modifier: Modifier = Modifier,
    trailing: String? = null,
    trailingColor: Color = PrismColors.text42,
) {
    // The trailing text is added only when non-null. weight(1f, fill = false) lets it take at most
    // the width left after the label, without stretching to fill it.
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        PrismText(text, PrismType.sectionLabel, color = PrismColors.text62, uppercase = true)
        if (trailing != null) {
            Spacer(Modifier.width(10.dp))
            PrismText(trailing, PrismType.label(11.sp, tracking = 0.12f), color = trailingColor, uppercase = true, modifier = Modifier.weight(1f, fill = false))
        }
    }
}

// Hatch colours baked once.
private val HatchLight = Color.White.copy(alpha = 0.75f)
private val HatchDark = Color(8, 9, 12).copy(alpha = 0.9f)

/**
 * Thin progress bar with optional hatched segments (alternating light and dark bands)
 * over the given fractional ranges.
 */
@Composable
fun ThinProgress(
    progress: () -> Float,
    color: Color,
    modifier: Modifier = Modifier,
    height: Dp = 4.dp,
    track: Color = PrismColors.white.copy(alpha = 0.16f),
    rounded: Boolean = true,
    segments: () -> List<ClosedFloatingPointRange<Float>> = { emptyList() },
) {
    // The draw lambda is remembered and keyed on every input, so drawBehind gets the same instance
    // across recompositions. progress() and segments() are called only inside it, so a change in
    // any Compose state they read redraws the bar without recomposing it.
    val draw: DrawScope.() -> Unit = remember(rounded, track, color, progress, segments) {
        {
            // A radius of half the height gives pill-shaped ends. For example, a 4dp bar gets 2dp
            // corners.
            val corner = if (rounded) CornerRadius(size.height / 2f) else CornerRadius.Zero
            drawRoundRect(track, cornerRadius = corner)
            // The fill is clamped, so 1.3 draws the full width. At 0 or below, the fill rect is
            // skipped and only the track shows.
            val p = progress().coerceIn(0f, 1f)
            if (p > 0f) {
                drawRoundRect(color, size = Size(size.width * p, size.height), cornerRadius = corner)
            }
            // Bands are 2dp wide in pixels. Inside each segment they alternate light and dark,
            // always starting light.
            val band = 2.dp.toPx()
            for (seg in segments()) {
                // Both ends are clamped to the bar. If start is not below end, the while loop
                // never runs and the segment draws nothing.
                var x = size.width * seg.start.coerceIn(0f, 1f)
                val end = size.width * seg.endInclusive.coerceIn(0f, 1f)
                var on = true
                while (x < end) {
                    // The last band is cut to fit. Example: width 100px, band 5px, segment
                    // 0.1..0.23 spans 10→23px and draws light 10–15, dark 15–20, then light 20–23
                    // at 3px wide.
                    val w = minOf(band, end - x)
                    drawRect(if (on) HatchLight else HatchDark, topLeft = Offset(x, 0f), size = Size(w, size.height))
                    x += band
                    on = !on
                }
            }
        }
    }
    // The caller's modifier comes first, then full width and the given height.
    Box(modifier.fillMaxWidth().height(height).drawBehind(draw))
}

/** Solid accent button. */
@Composable
fun AccentButton(
    text: String,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: PrismIcon? = null,
    height: Dp = 56.dp,
    style: TextStyle = PrismType.title(18.sp),
) {
    // Padding comes after background, so the fill spans the whole button and only the content is
    // inset. Icon and text are tinted onAccent to sit on the solid colour.
    val shape = RoundedCornerShape(14.dp)
    Row(
        modifier
            .height(height)
            .bouncyClickable(text, shape = shape, onClick = onClick)
            .background(color, shape)
            .padding(horizontal = 18.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon and its 8dp gap are drawn only when an icon is given.
        if (icon != null) {
            PrismIconImage(icon, null, tint = PrismColors.onAccent, size = 24.dp)
            Spacer(Modifier.width(8.dp))
        }
        PrismText(text, style, color = PrismColors.onAccent)
    }
}

/**
 * Tinted-background button. `active` picks the accent-tinted resting colours,
 * otherwise the neutral surface and hairline colours.
 */
@Composable
fun TintButton(
    text: String,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: PrismIcon? = null,
    height: Dp = 56.dp,
    active: Boolean = true,
    iconContent: (@Composable () -> Unit)? = null,
) {
    val shape = RoundedCornerShape(14.dp)

    // When active, the button uses the accent at 16% for the fill and 50% for the 1dp border. When
    // inactive, it uses the neutral surface and a strong hairline.
    Row(
        modifier
            .height(height)
            .bouncyClickable(text, shape = shape, onClick = onClick)
            .background(if (active) color.copy(alpha = 0.16f) else PrismColors.surfaceSubtle, shape)
            .border(1.dp, if (active) color.copy(alpha = 0.5f) else PrismColors.hairlineStrong, shape)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // iconContent wins over icon; if both are given, icon is ignored. The 6dp gap is added
        // only when there is text, so an icon-only button stays centred.
        when {
            iconContent != null -> {
                iconContent()
                if (text.isNotEmpty()) Spacer(Modifier.width(6.dp))
            }
            icon != null -> {
                PrismIconImage(icon, null, tint = PrismColors.text86, size = 20.dp)
                if (text.isNotEmpty()) Spacer(Modifier.width(6.dp))
            }
        }
        // Empty text draws no label, but the empty string is still what bouncyClickable receives.
        if (text.isNotEmpty()) {
            PrismText(text, PrismType.label(13.sp, tracking = 0.12f), color = PrismColors.text86, uppercase = true)
        }
    }
}

/** Selectable pill chip. */
@Composable
fun FilterPill(
    text: String,
    selected: Boolean,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: PrismIcon? = null,
) {
    // A 999dp radius is larger than half of any plausible height, so the ends are always fully
    // round.
    val shape = RoundedCornerShape(999.dp)
    // The foreground switches to onAccent when selected, because the pill is then filled with the
    // solid accent.
    val fg = if (selected) PrismColors.onAccent else PrismColors.text78
    // A minimum height of 44dp keeps the pill tall even with small text, and the click is given
    // Role.Tab. A selected pill gets a solid fill. An unselected one gets the neutral surface plus
    // a hairline border.
    Row(
        modifier
            .heightIn(min = 44.dp)
            .padding(vertical = 0.dp)
            .bouncyClickable(text, Role.Tab, shape = shape, onClick = onClick)
            .then(
                if (selected) Modifier.background(color, shape) else Modifier
                    .background(PrismColors.surfaceSubtle, shape)
                    .border(1.dp, PrismColors.hairline, shape)
            )
            .padding(horizontal = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            PrismIconImage(icon, null, tint = fg, size = 18.dp)
            Spacer(Modifier.width(6.dp))
        }
        PrismText(text, PrismType.label(12.5.sp, tracking = 0.16f), color = fg, uppercase = true)
    }
}

/** Round accent play/pause button. */
@Composable
fun PlayButton(
    playing: Boolean,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 44.dp,
    iconSize: Dp = 22.dp,
) {
    // The string given to bouncyClickable follows the state ("Pause" while playing), matching the
    // icon that PlayPauseIcon shows.
    Box(
        modifier
            .size(size)
            .bouncyClickable(if (playing) "Pause" else "Play", shape = CircleShape, onClick = onClick)
            .background(color, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        PlayPauseIcon(playing = playing, tint = PrismColors.onAccent, size = iconSize)
    }
}

/**
 * Animated equaliser bars: three bars on one infinite transition, each with
 * its own phase delay.
 */
@Composable
fun EqualiserBars(color: Color, playing: Boolean, modifier: Modifier = Modifier) {
    val motion = LocalPrismMotion.current
    val t = rememberInfiniteTransition(label = "eq")
    // Each bar runs 0.35→1 in 450ms and then reverses. Start delays are 0, 100 and 200ms (delay /
    // 3), which offsets the bars. The transition keeps running even while the bars are static.
    val heights = listOf(0, 300, 600).map { delay ->
        t.animateFloat(
            0.35f, 1f,
            infiniteRepeatable(tween(450, delayMillis = delay / 3), RepeatMode.Reverse),
            label = "bar$delay",
        )
    }
    Row(
        modifier.size(18.dp, 16.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        // animated is the same for all three bars; it is evaluated inside the loop next to where
        // it is used.
        heights.forEach { h ->
            // Paused or ambient motion off: static 50% height, without reading
            // the animated value. The transform origin makes bars grow bottom-up.
            val animated = playing && motion.ambient
            Box(
                Modifier
                    .width(4.dp)
                    .fillMaxHeight()
                    .graphicsLayer {
                        // Reading h.value inside the graphicsLayer block defers the read to the
                        // layer phase, so each frame updates the scale without recomposing. When
                        // static, every bar sits at half height.
                        scaleY = if (animated) h.value else 0.5f
                        transformOrigin = TransformOrigin(0.5f, 1f)
                    }
                    .background(color, RoundedCornerShape(1.dp)),
            )
        }
    }
}

/** Full-width 1dp hairline. */
@Composable
fun Hairline(modifier: Modifier = Modifier) {
    // The line is drawn at y = 0, with its stroke width taken from the box height of 1dp.
    Box(
        modifier
            .fillMaxWidth()
            .height(1.dp)
            .drawBehind { drawLine(PrismColors.hairlineFaint, Offset.Zero, Offset(size.width, 0f), size.height) },
    )
}

/** Empty-state hint: bold title + muted body. */
@Composable
fun EmptyHint(title: String, body: String, modifier: Modifier = Modifier) {
    // The title is capped at 2 lines and the body at 4, so long copy cannot grow the hint without
    // bound.
    Box(modifier.fillMaxWidth().padding(vertical = 28.dp), contentAlignment = Alignment.TopStart) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            PrismText(title, PrismType.title(20.sp), color = PrismColors.text86, maxLines = 2)
            Spacer(Modifier.height(6.dp))
            PrismText(body, PrismType.body, color = PrismColors.text62, maxLines = 4)
        }
    }
}

/**
 * The accent "Follow" button that turns into a tinted "Following" state.
 * The glyph is one Canvas: a plus that rotates and shrinks away as `follow`
 * goes to 1, and a check mark drawn stroke by stroke as `tick` goes to 1.
 */
@Composable
fun FollowButton(
    following: Boolean,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val motion = LocalPrismMotion.current
    // On/off morph animates both ways. Reduced motion swaps the spring
    // for a 150ms tween.
    val follow by animateFloatAsState(
        if (following) 1f else 0f,
        if (motion.reduced) tween(150) else spring(dampingRatio = 0.7f, stiffness = 380f),
        label = "follow",
    )
    // Two-stroke check draw: bar 0→0.35, tail 0.35→1, 320ms + 120ms delay.
    // 120ms out.
    val tick by animateFloatAsState(
        if (following) 1f else 0f,
        when {
            // Unfollowing withdraws the check in 120ms with no delay. Following normally waits
            // 120ms so the plus can start turning first; reduced motion drops that delay.
            !following -> tween(120)
            motion.reduced -> tween(120)
            else -> tween(320, delayMillis = 120)
        },
        label = "tick",
    )
    val shape = RoundedCornerShape(14.dp)
    // bgFill blends from the solid accent to a 16% tint. At follow = 0.5 its alpha is about 0.58.
    val bgFill = lerp(color, color.copy(alpha = 0.16f), follow)
    val fgFill = lerp(PrismColors.onAccent, PrismColors.text86, follow)
    val lineColor = fgFill
    // Because the labels differ in style and length, animateContentSize animates the row's width
    // change between them.
    Row(
        modifier
            .height(56.dp)
            .animateContentSize(spring(dampingRatio = 0.75f, stiffness = 500f))
            .bouncyClickable(if (following) "Following" else "Follow", shape = shape, onClick = onClick)
            .background(bgFill, shape)
            .border(1.dp, color.copy(alpha = 0.5f * follow), shape)
            .padding(horizontal = 18.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Canvas(Modifier.size(22.dp)) {
            // One unit of the 24-unit glyph grid maps to canvas pixels. At a density of 2, the
            // 22dp canvas is 44px wide, so s ≈ 1.83.
            val s = size.minDimension / 24f // viewBox 24 → px
            val cap = StrokeCap.Round
            run {
                val sw = s * 2.4f
                // Plus sign: rotates by follow × 90° about the centre while
                // its bars shrink by (1 - follow).
                if (follow < 0.98f) {
                    // At follow = 0.5, the plus is turned 45° about the canvas centre and each arm
                    // is 3.5 units long instead of 7.
                    val ang = follow * 90f
                    val c = center
                    withTransform({ rotate(ang, pivot = c) }) {
                        // At rest, each arm reaches 7 units from the centre at 12, so the bars
                        // span 5→19 on the grid.
                        val half = s * 7f * (1f - follow)
                        val m = s * 12f
                        drawLine(lineColor, Offset(m - half, m), Offset(m + half, m), sw, cap)
                        drawLine(lineColor, Offset(m, m - half), Offset(m, m + half), sw, cap)
                    }
                }
                if (tick > 0.01f) {
                    val a = Offset(5f * s, 12.5f * s)
                    val b = Offset(10f * s, 17.5f * s)
                    val e = Offset(19.5f * s, 7f * s)
                    // p1 covers the first 35% of tick and p2 the remaining 65%. Example: at tick
                    // 0.5, p1 = 1, so the short stroke a→b is complete, and p2 = 0.15 / 0.65 ≈
                    // 0.23, so the tail is drawn 23% of the way from b toward e.
                    val p1 = (tick / 0.35f).coerceIn(0f, 1f)
                    val p2 = ((tick - 0.35f) / 0.65f).coerceIn(0f, 1f)
                    drawLine(lineColor, a, Offset(a.x + (b.x - a.x) * p1, a.y + (b.y - a.y) * p1), sw, cap)
                    // The tail is drawn only after tick passes 0.35, so the two strokes never grow
                    // at the same time.
                    if (p2 > 0f) {
                        drawLine(
                            lineColor, b,
                            Offset(b.x + (e.x - b.x) * p2, b.y + (e.y - b.y) * p2),
                            sw, cap,
                        )
                    }
                }
            }
        }
        Spacer(Modifier.width(8.dp))
        // The incoming label fades in over 160ms while scaling up from 0.7 on a bouncy spring. The
        // outgoing label fades out faster, in 90ms.
        AnimatedContent(
            targetState = following,
            transitionSpec = {
                (fadeIn(tween(160)) + scaleIn(spring(dampingRatio = 0.5f, stiffness = 500f), initialScale = 0.7f))
                    .togetherWith(fadeOut(tween(90)))
            },
            label = "followLabel",
        ) { f ->
            if (f) {
                // Both labels use fgFill, so their colour follows the same morph as the glyph.
                PrismText("Following", PrismType.label(13.sp, tracking = 0.12f), color = fgFill, uppercase = true)
            } else {
                PrismText("Follow", PrismType.title(18.sp), color = fgFill)
            }
        }
    }
}
