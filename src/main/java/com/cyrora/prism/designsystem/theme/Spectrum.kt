package com.cyrora.prism.designsystem.theme

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import com.cyrora.prism.palette.Palette

/**
 * Animates toward the selected palette's colors. A null palette means
 * "no palette selected", which is treated as a neutral spectrum.
 *
 * @param motion reduce-motion-aware [PrismMotion] supplying the cross-fade specs.
 */
@Composable
fun rememberSpectrum(
    palette: Palette?,
    motion: PrismMotion,
): SpectrumState {
    val accent = animateColorAsState(
        targetValue = palette?.accentColor() ?: NeutralSpectrum.accent,
        animationSpec = motion.accentFade(),
        label = "accent",
    )
    val accent2 = animateColorAsState(
        targetValue = palette?.accent2Color() ?: NeutralSpectrum.accent2,
        animationSpec = motion.accentFade(),
        label = "accent2",
    )
    val deep = animateColorAsState(
        targetValue = palette?.deepColor() ?: NeutralSpectrum.deep,
        animationSpec = motion.groundFade(),
        label = "deep",
    )
    // Glow runs from 0 with no palette to 1 with one, on the slower ground timing.
    val glow = animateFloatAsState(if (palette == null) 0f else 1f, motion.groundFade(), label = "glow")
    // Not animated: this flips in the same frame as the palette change.
    val neutral = rememberUpdatedState(palette == null)
    // The remember call has no keys, so one SpectrumState wraps the same State holders for this
    // composable's lifetime. New values reach readers through those holders.
    return remember { SpectrumState(accent, accent2, deep, glow, neutral) }
}

/**
 * There is no default, so reading this outside PrismTheme throws instead of quietly using neutral
 * colors.
 */
val LocalSpectrum = staticCompositionLocalOf<SpectrumState> {
    error("LocalSpectrum not provided; wrap content in PrismTheme")
}

/** Parse a `0xAARRGGBB` palette token into a Compose [Color]. */
fun Palette.accentColor(): Color = Color(accent)
fun Palette.accent2Color(): Color = Color(accent2)

/** The palette's deep color. */
fun Palette.deepColor(): Color = Color(deep)
