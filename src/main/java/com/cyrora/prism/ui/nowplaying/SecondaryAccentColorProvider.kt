/*
 * Supplies the spectrum's second accent, read fresh on every call rather than captured once.
 */
package com.cyrora.prism.ui.nowplaying

import androidx.compose.ui.graphics.Color
import com.cyrora.prism.designsystem.theme.SpectrumState

internal class SecondaryAccentColorProvider(
  private val spectrum: SpectrumState,
) : () -> Color {
  override fun invoke(): Color = spectrum.accent2.value
}
