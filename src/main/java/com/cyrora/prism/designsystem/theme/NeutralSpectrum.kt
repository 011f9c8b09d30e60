package com.cyrora.prism.designsystem.theme

/** Canonical grayscale tokens shared by large theme-aware surfaces. */
object NeutralSpectrum {
    /**
     * These alias PrismColors tokens, so editing those tokens changes these too.
     */
    val Accent = PrismColors.Text86
    val Accent2 = PrismColors.Text42
    val Deep = PrismColors.NeutralGround
}
