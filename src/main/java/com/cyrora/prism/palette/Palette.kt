/*
 * Three colour ints plus average lightness. needsStrongWash flags averages above 0.7, and origin
 * defaults to EXTRACTED.
 */
package com.cyrora.prism.palette

data class Palette(
    val accent: Int,
    val accent2: Int,
    val deep: Int,
    val avgL: Float,
    val origin: Origin = Origin.EXTRACTED,
) {
    /** True when the average lightness is above [STRONG_WASH_THRESHOLD]. */
    val needsStrongWash: Boolean
        get() = avgL > STRONG_WASH_THRESHOLD

    enum class Origin { EXTRACTED, TITLE_HASH }

    companion object {
        const val STRONG_WASH_THRESHOLD = 0.7f
    }
}
