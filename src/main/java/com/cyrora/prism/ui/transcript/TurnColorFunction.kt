/*
 * Maps a turn to a colour by passing the spectrum's two accent values, read at call time, to the
 * turn's colour function.
 */
package com.cyrora.prism.ui.transcript

import androidx.compose.ui.graphics.Color
import com.cyrora.prism.designsystem.theme.SpectrumState

internal class TurnColorFunction(private val spectrum: SpectrumState) : (Turn) -> Color {
    override fun invoke(t: Turn) = t.color(spectrum.accent.value, spectrum.accent2.value)
}
