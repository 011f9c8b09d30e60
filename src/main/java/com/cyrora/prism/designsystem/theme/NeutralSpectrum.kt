package com.cyrora.prism.designsystem.theme

/** Canonical grayscale tokens shared by large theme-aware surfaces. */
object NeutralSpectrum {
    /**
     * These alias PrismColors tokens, so editing those tokens changes these too.
     */
    val accent = PrismColors.text86
    val accent2 = PrismColors.text42
    val deep = PrismColors.neutralGround
}
