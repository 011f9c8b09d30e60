package com.cyrora.prism.designsystem.theme

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

/**
 * Live spectrum state: the animated accent, accent2 and deep colors and the glow strength.
 * The neutral flag tells whether no palette is selected.
 */
class SpectrumState(
    val accent: State<Color>,
    val accent2: State<Color>,
    val deep: State<Color>,
    val glow: State<Float>,
    private val neutralState: State<Boolean>,
) {
    /**
     * Read on access, so callers see the current flag. It can read false while the colors are
     * still fading in from neutral.
     */
    val isNeutral: Boolean get() = neutralState.value
}
