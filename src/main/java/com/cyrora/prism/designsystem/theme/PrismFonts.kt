package com.cyrora.prism.designsystem.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import com.cyrora.prism.designsystem.R

/**
 * Typefaces from the prism design idiom.
 *
 * Each weight is a distinct font built from the variable font resource with its
 * weight axis set to the requested value:
 * `Font(resId, weight, variationSettings = Settings(weight(w)))`.
 *
 * Grotesk spans 400..900, JetBrains Mono spans 400..700.
 */
object PrismFonts {
    /**
     * Each listed weight becomes its own Font entry. A requested weight outside these lists is
     * matched to the nearest listed one.
     */
    val grotesk = FontFamily(
        listOf(400, 500, 600, 700, 800, 900).map { grotesk(it) },
    )
    val mono = FontFamily(listOf(400, 500, 600, 700).map { mono(it) })

    /**
     * The matching weight and the variation axis get the same value, so the chosen entry renders
     * at its declared weight.
     */
    private fun grotesk(weight: Int) = Font(
        resId = R.font.schibsted_grotesk,
        weight = FontWeight(weight),
        variationSettings = FontVariation.Settings(FontVariation.weight(weight)),
    )

    private fun mono(weight: Int) = Font(
        resId = R.font.jetbrains_mono,
        weight = FontWeight(weight),
        variationSettings = FontVariation.Settings(FontVariation.weight(weight)),
    )
}
