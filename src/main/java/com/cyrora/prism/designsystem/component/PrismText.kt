package com.cyrora.prism.designsystem.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cyrora.prism.designsystem.theme.PrismColors

/**
 * Shared Prism text treatment with a fixed line limit. Longer text
 * ellipsizes; wrapping is only enabled when more than one line is allowed.
 */
@Composable
fun PrismText(
    text: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
    color: Color = PrismColors.text,
    maxLines: Int = 1,
    uppercase: Boolean = false,
) {
    // Soft wrap is off for the single-line default, so long text ends in an ellipsis on one line
    // rather than wrapping.
    Text(
        text = if (uppercase) text.uppercase() else text,
        modifier = modifier,
        color = color,
        style = style,
        maxLines = maxLines,
        overflow = TextOverflow.Ellipsis,
        softWrap = maxLines > 1,
    )
}

/**
 * Stroke-window title treatment: a two-line (by default) title drawn over a
 * 1.5dp stroke outline in a chosen color.
 */
@Composable
fun StrokeTitle(
    text: String,
    style: TextStyle,
    strokeColor: Color,
    modifier: Modifier = Modifier,
    strokeAlpha: Float = 0.62f,
    frontColor: Color = PrismColors.text,
    maxLines: Int = 2,
) {
    val density = LocalDensity.current
    // Stroke takes its width in pixels, so 1.5dp is converted with the current density; at density
    // 2.0 that is 3px.
    val strokePx = with(density) { 1.5.dp.toPx() }
    // Box draws children in order, so the offset outline sits behind the filled text; offset moves
    // drawing without changing measured size.
    Box(modifier) {
        // Stroked outline, offset behind the solid fill.
        PrismText(
            text = text,
            style = style.copy(drawStyle = Stroke(width = strokePx)),
            modifier = Modifier.offset(x = 2.dp, y = 3.dp),
            color = strokeColor.copy(alpha = strokeAlpha),
            maxLines = maxLines,
        )
        // Filled front text.
        PrismText(
            text = text,
            style = style,
            color = frontColor,
            maxLines = maxLines,
        )
    }
}

/** Numerals drawn as a stroke outline of the given width. */
@Composable
fun StrokeNumeral(
    text: String,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
    strokeWidth: Dp = 2.dp,
) {
    val density = LocalDensity.current
    val strokePx = with(density) { strokeWidth.toPx() }
    // maxLines stays at its default of 1, so numerals never wrap.
    PrismText(text, style.copy(drawStyle = Stroke(width = strokePx)), modifier, color)
}
