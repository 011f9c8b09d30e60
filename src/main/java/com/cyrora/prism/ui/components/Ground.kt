package com.cyrora.prism.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cyrora.prism.designsystem.component.halftone
import com.cyrora.prism.designsystem.theme.LocalSpectrum
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.SpectrumState
import com.cyrora.prism.palette.Palette

/**
 * Spectrum ground primitives.
 *
 *  - [SpectrumGround]: the app ground — deep field + radial glows under a neutral base, washed by
 *    a palette when one is supplied, with a halftone texture on top. Content sits top-start.
 *  - [LocalChromeInset]: the top-chrome inset, 0.dp unless provided.
 */
val LocalChromeInset = compositionLocalOf { 0.dp }

@Composable
fun SpectrumGround(modifier: Modifier = Modifier, subject: Palette? = null, content: @Composable BoxScope.() -> Unit) {
    // CompositionLocals can only be read during composition, so the spectrum is captured here for
    // the draw lambda below.
    val spectrum = LocalSpectrum.current
    Box(
        modifier = modifier.drawBehind {
            // A supplied palette takes over from the spectrum and always draws at full glow.
            if (subject != null) drawGround(Color(subject.deep), Color(subject.accent), Color(subject.accent2), 1f)
            else drawSpectrum(spectrum)
        }.halftone(),
        contentAlignment = Alignment.TopStart,
        content = content,
    )
}

/** Draws the ground from the current spectrum state. */
private fun DrawScope.drawSpectrum(s: SpectrumState) = drawGround(s.deep.value, s.accent.value, s.accent2.value, s.glow.value)

private fun DrawScope.drawGround(deep: Color, accent: Color, accent2: Color, glow: Float) {
    // A neutral ground blended toward the deep colour by glow; the radial glows sit on top.
    val neutral = PrismColors.neutralGround
    // At glow 0 the top is 25% of the way to deep, and at glow 1 fully deep; glow 0.5 gives 0.625.
    val top = lerp(neutral, deep, 0.25f + glow * 0.75f)
    // The bottom targets deep darkened 45% toward black; at glow 0 it stays neutral.
    val bottom = lerp(neutral, lerp(deep, Color.Black, 0.45f), glow)
    drawRect(brush = Brush.verticalGradient(listOf(top, bottom)))

    val radius = size.maxDimension * 0.75f
    // The top-right glow fades from faint white at glow 0 to accent at 0.16 alpha at glow 1.
    drawRect(
        brush = Brush.radialGradient(
            listOf(lerp(Color.White.copy(alpha = 0.035f), accent.copy(alpha = 0.16f), glow), Color.Transparent),
            center = Offset(size.width * 0.95f, size.height * 0.05f),
            radius = radius,
        ),
    )
    // At glow 0 this layer's alpha would be zero, so the draw is skipped.
    if (glow > 0f) {
        drawRect(
            brush = Brush.radialGradient(
                listOf(accent2.copy(alpha = 0.08f * glow), Color.Transparent),
                center = Offset(size.width * 0.1f, size.height * 0.95f),
                radius = radius * 0.8f,
            ),
        )
    }
}

/** Pads content clear of the top and horizontal safe-drawing insets. */
@Composable
fun Modifier.topInsets(): Modifier =
    windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal))

/** Measures content [extra] taller than the slot so it bleeds past the bottom edge; the slot keeps its height. */
fun Modifier.bleedBottom(extra: Dp): Modifier = layout { measurable, constraints ->
    val height = if (constraints.hasBoundedHeight) constraints.maxHeight else 0
    // With unbounded height the slot height is 0, so content is measured exactly extra tall.
    val grownPx = extra.roundToPx()
    val grown = measurable.measure(
        constraints.copy(minHeight = height + grownPx, maxHeight = height + grownPx),
    )
    // Reporting the slot height, not the grown height, keeps the parent from growing; the extra
    // hangs below.
    layout(grown.width, height) { grown.place(0, 0) }
}

/** Widens content by [inset] on each side and shifts it left by [inset], so it overflows both
 *  horizontal edges evenly while the slot keeps the incoming max width. */
fun Modifier.breakOut(inset: Dp): Modifier = layout { measurable, constraints ->
    val insetPx = inset.roundToPx()
    // With maxWidth 360 and insetPx 16, content is measured 392 wide and placed at -16,
    // overflowing 16 on each side.
    val bleed = measurable.measure(
        constraints.copy(minWidth = constraints.maxWidth + insetPx * 2, maxWidth = constraints.maxWidth + insetPx * 2),
    )
    layout(constraints.maxWidth, bleed.height) { bleed.place(-insetPx, 0) }
}
