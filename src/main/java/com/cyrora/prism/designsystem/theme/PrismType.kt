package com.cyrora.prism.designsystem.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * Typographic roles. Sizes are written in **sp**.
 * Use the role that matches the surface; do not
 * improvise sizes inline.
 */
object PrismType {
    /**
     * Declared before the styles that call display(), because object properties initialize in
     * order; moving it below them would hand display() an uninitialized value. Trim.Both drops
     * leading above the first line and below the last, so sub-1 line heights sit tight, e.g.
     * screenTitle 46sp × 0.9 = 41.4sp. Tracking in em scales with size: -0.05em at 46sp is -2.3sp.
     */
    private val trimmed = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.Both)
    /** Top page title. Bold, tight. */
    val screenTitle = display(46.sp, lineHeight = 0.9f, tracking = -0.05f)

    /** The big hero title on a feature surface. */
    val heroTitle = display(26.sp, lineHeight = 1.02f, tracking = -0.03f)

    /** Mono section header, widely tracked. */
    val sectionLabel = label(11.sp, weight = FontWeight.W700, tracking = 0.22f)

    /** Small mono meta line — counts, IDs, captions. */
    val meta = label(11.5.sp, weight = FontWeight.W500, tracking = 0.08f)

    /** In-list row title. Pairs with [meta] as the second line. */
    val rowTitle = body(15.sp, weight = FontWeight.W700)

    /** Generic body / secondary row text. */
    val body = body(13.sp, weight = FontWeight.W600)

    /** Tiny sub-label used on palette chips. */
    val chipSubLabel = label(9.5.sp, weight = FontWeight.W700, tracking = 0.14f)

    /** Display grotesk, heaviest weight, trimmed line height. */
    fun display(size: TextUnit, lineHeight: Float = 0.92f, tracking: Float = -0.045f) =
        TextStyle(
            fontFamily = PrismFonts.grotesk, fontWeight = FontWeight.W900,
            fontSize = size, letterSpacing = tracking.em,
            lineHeight = size * lineHeight,
            lineHeightStyle = trimmed,
        )

    /** Bold UI grotesk at a card title size. */
    fun title(size: TextUnit = 18.sp) = TextStyle(
        fontFamily = PrismFonts.grotesk, fontWeight = FontWeight.W800,
        fontSize = size, letterSpacing = (-0.01f).em, lineHeight = size * 1.15f,
    )

    /** UI grotesk body. */
    fun body(size: TextUnit = 14.sp, weight: FontWeight = FontWeight.W600) = TextStyle(
        fontFamily = PrismFonts.grotesk, fontWeight = weight,
        fontSize = size, lineHeight = size * 1.3f,
    )

    /** Mono label, positive tracking. Letter-spaced via em. */
    fun label(size: TextUnit = 11.sp, weight: FontWeight = FontWeight.W700, tracking: Float = 0.14f) =
        TextStyle(
            fontFamily = PrismFonts.mono, fontWeight = weight,
            fontSize = size, letterSpacing = tracking.em, lineHeight = size * 1.25f,
        )
}
