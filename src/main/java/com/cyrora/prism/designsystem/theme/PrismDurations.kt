package com.cyrora.prism.designsystem.theme

/**
 * Motion durations in milliseconds.
 */
object PrismDurations {
    /**
     * Kept as Int milliseconds, which is the type tween durationMillis takes.
     */
    const val DRIFT = 2350
    const val GRAIN_DRIFT = 12000
    const val EQUALISER_LOOP = 900
    const val CARET_BLINK = 1000
    const val ACCENT = 700
    const val REDUCED_CROSSFADE = 200

    // Shared timing for cross-track fades.
    const val GROUND = 900

    // Timing of the art bloom.
    const val ART = 780
    const val SETTLE = 460
}
