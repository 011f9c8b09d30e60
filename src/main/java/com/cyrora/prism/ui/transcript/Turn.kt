package com.cyrora.prism.ui.transcript

import androidx.compose.ui.graphics.Color

/**
 * Colour depends only on ordinal, so turns 0 and 5 share accent; name plays no part.
 */
internal data class Turn(val name: String?, val ordinal: Int) {
    /** Speaker colour: the two accents first, then fixed colours, cycling every five turns. */
    fun color(accent: Color, accent2: Color): Color = when (ordinal % 5) {
        0 -> accent
        1 -> accent2
        2 -> Color(0xFFF2D43A)
        3 -> Color(0xFFC85CF2)
        else -> Color(0xFF3BE6E6)
    }
}
