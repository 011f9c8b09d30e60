package com.cyrora.prism.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismGeometry
import com.cyrora.prism.designsystem.theme.PrismType

/**
 * A short label pill. When [alignToText] is set, the pill is shifted left by its
 * horizontal padding so its text lines up with surrounding text.
 */
@Composable
fun LabelPill(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = PrismColors.text86,
    style: TextStyle = PrismType.sectionLabel,
    alignToText: Boolean = true,
) = Box(
    modifier
        .then(if (alignToText) Modifier.offset(x = (-9).dp) else Modifier)
        .background(PrismColors.labelPill, RoundedCornerShape(PrismGeometry.radiusLabelPill))
        .padding(horizontal = 9.dp, vertical = 4.dp),
) {
    // The −9dp offset equals the 9dp horizontal padding, so the first glyph sits where the pill's
    // left edge would be without the shift; change both numbers together.
    PrismText(text, style, color = color)
}

/**
 * A rounded-square numeral pill. The number is drawn as a stroked numeral
 * in the given colour.
 */
@Composable
fun NumeralPill(number: String, color: Color, modifier: Modifier = Modifier) =
    Box(
        modifier
            .background(PrismColors.numeralPill, RoundedCornerShape(PrismGeometry.radiusNumeralPill))
            .padding(start = 7.dp, top = 5.dp, end = 7.dp, bottom = 4.dp),
    ) {
        // Padding makes the pill 14dp wider than the numeral (7 + 7) and 9dp taller (5 top, 4
        // bottom), so its size follows the numeral's measured size.
        StrokeNumeral(number, PrismType.display(24.sp), color = color, strokeWidth = 1.2.dp)
    }
