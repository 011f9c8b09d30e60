package com.cyrora.prism.ui.nowplaying

import androidx.compose.ui.graphics.Color
import com.cyrora.prism.designsystem.theme.SpectrumState

// Resolve the live accent off the spectrum state each time it's asked for.
internal class AccentColorProvider(
  private val spectrum: SpectrumState,
) : () -> Color {
  /**
   * Reads the state on each call, so callers always see the current accent.
   */
  override fun invoke(): Color = spectrum.accent.value
}
