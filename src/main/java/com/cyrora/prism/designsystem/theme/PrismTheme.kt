package com.cyrora.prism.designsystem.theme

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.cyrora.prism.palette.Palette

/**
 * Provides the app's whole theming layer: a Material3 dark scheme built on the neutral ground
 * colors, plus the [LocalPrismMotion], [LocalSpectrum], content color, and prism typography it should use.
 */
@Composable
fun PrismTheme(
    playing: Palette? = null,
    content: @Composable () -> Unit,
) {
    val motion = rememberSystemPrismMotion()
    ProvideDesignScale {
        // The same motion instance feeds the palette fades here and LocalPrismMotion below, so
        // both follow the same reduce-motion setting.
        val spectrumState = rememberSpectrum(playing, motion)
        MaterialTheme(
            colorScheme = darkColorScheme(
                primary = PrismColors.tabHome,
                onPrimary = PrismColors.onAccent,
                background = PrismColors.neutralGround,
                onBackground = PrismColors.text,
                surface = PrismColors.neutralGround,
                onSurface = PrismColors.text,
            ),
        ) {
            // These are provided inside MaterialTheme so they take precedence over anything it
            // supplies. LocalSpectrum must be provided here, or reading it throws.
            CompositionLocalProvider(
                LocalPrismMotion provides motion,
                LocalSpectrum provides spectrumState,
                LocalContentColor provides PrismColors.text,
                LocalTextStyle provides PrismType.body,
                content = content,
            )
        }
    }
}
