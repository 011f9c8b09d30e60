/*
 * Paints loading placeholders: a modifier fills a shape with a faint white tint and, when ambient
 * motion is on, sweeps a diagonal gradient band across it, while a text skeleton sizes itself from
 * invisible text and lays that modifier over it. The infinite transition runs either way; the
 * ambient flag only decides whether the band is drawn.
 */
package com.cyrora.prism.designsystem.component

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import com.cyrora.prism.designsystem.theme.LocalPrismMotion
import com.cyrora.prism.designsystem.theme.PrismColors

/**
 * Neutral placeholder block in [shape]. When ambient motion is enabled, a glint sweeps across it
 * while content loads.
 */
@Composable
fun Modifier.shimmer(shape: Shape = RoundedCornerShape(6.dp)): Modifier {
    val ambient = LocalPrismMotion.current.ambient
    val transition = rememberInfiniteTransition(label = "shimmer")
    // Sweep runs from -1 to 2 widths. With width 100 and height 20, the band is 90 wide: at -1 it
    // spans -190 to -100, fully off the left, and at 2 it ends off the right.
    val sweep by transition.animateFloat(
        initialValue = -1f,
        targetValue = 2f,
        animationSpec = infiniteRepeatable(tween(1300, easing = LinearEasing), RepeatMode.Restart),
        label = "sweep",
    )
    // The outline is built in the cache block, while sweep is read only inside onDrawBehind, so
    // each animation frame redraws without rebuilding the outline.
    return drawWithCache {
        val outline = shape.createOutline(size, layoutDirection, this)
        val base = PrismColors.white.copy(alpha = 0.07f)
        val highlight = PrismColors.white.copy(alpha = 0.16f)
        onDrawBehind {
            drawOutline(outline, base)
            if (ambient) {
                // The band is sized from the larger side, so tall or square blocks still get a
                // visible glint.
                val width = size.width.coerceAtLeast(size.height) * 0.9f
                val x = sweep * size.width
                drawOutline(
                    outline,
                    Brush.linearGradient(
                        listOf(Color.Transparent, highlight, Color.Transparent),
                        start = Offset(x - width, 0f),
                        end = Offset(x, size.height),
                    ),
                )
            }
        }
    }
}

/**
 * Per-line loading placeholder. An invisible [PrismText] reserves the metrics of the line it
 * stands in for, while the text itself is transparent — only the shimmer block is painted.
 */
@Composable
fun SkeletonText(sample: String, style: TextStyle, modifier: Modifier = Modifier, maxLines: Int = 1) {
    Box(modifier) {
        // The transparent text still measures, so the Box wraps to the sample's line metrics.
        PrismText(sample, style, color = Color.Transparent, maxLines = maxLines)
        // matchParentSize takes the size the text gave the Box, and the 3dp vertical inset keeps
        // the block shorter than the line.
        Box(Modifier.matchParentSize().padding(vertical = 3.dp).shimmer(RoundedCornerShape(4.dp)))
    }
}
