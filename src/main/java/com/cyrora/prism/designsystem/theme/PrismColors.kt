package com.cyrora.prism.designsystem.theme

import androidx.compose.ui.graphics.Color

/**
 * Immutable prism color tokens for chrome surfaces.
 */
object PrismColors {
    val white = Color.White

    // Text levels
    val text = white
    /**
     * Each level is white at the alpha in its name; for example, text86 is 86% opaque.
     */
    val text86 = text.copy(alpha = 0.86f)
    val text78 = text.copy(alpha = 0.78f)
    val text62 = text.copy(alpha = 0.62f)
    val text50 = text.copy(alpha = 0.5f)
    val text42 = text.copy(alpha = 0.42f)

    // Text/icon color placed directly on a colored (accent fill / tab fill)
    // surface: a fixed deep tone that stays legible on bright fills.
    val onAccent = Color(0xFF08090C)

    // Surfaces and separators
    val surfaceSubtle = white.copy(alpha = 0.06f)
    val surfaceSubtleStrong = white.copy(alpha = 0.09f)
    /**
     * Near-black tones with partial alpha let content behind the chrome show through faintly.
     */
    val surfaceChrome = Color(0xFF06070A).copy(alpha = 0.9f)
    val surfaceFloating = Color(0xFF080A0E).copy(alpha = 0.86f)
    val labelPill = Color(0xFF050609).copy(alpha = 0.82f)
    val numeralPill = Color(0xFF050609).copy(alpha = 0.86f)
    val hairline = white.copy(alpha = 0.10f)
    val hairlineFaint = white.copy(alpha = 0.06f)
    val hairlineStrong = white.copy(alpha = 0.14f)

    // Ground and stroke colors
    val neutralGround = Color(0xFF0D1014)
    val playedStroke = white.copy(alpha = 0.3f)

    // Per-tab fills.
    val tabHome = Color(0xFF31F2F6)
    val tabDiscover = Color(0xFFF6A031)
    val tabLibrary = Color(0xFF9FD751)
    val tabQueue = Color(0xFFE93E47)

    // Group colors
    val groupSponsorBlock = tabQueue
    /**
     * Group colors alias the tab fills, so recoloring a tab also recolors its group.
     */
    val groupPlayback = tabHome
    val groupSources = tabDiscover

    // Warning tone, e.g. skipped spans on the waveform; aliases the amber Discover fill.
    val warn = tabDiscover

    // Waveform texture
    val hatchBarLight = white.copy(alpha = 0.75f)
    /**
     * Same base tone as onAccent, at 90% alpha.
     */
    val hatchBarDark = Color(0xFF08090C).copy(alpha = 0.9f)

    // Faint horizontal dither hairline on the waveform ground.
    val hatchRowLine = white.copy(alpha = 0.11f)

    // Hatched row ground and border.
    val hatchRowGround = Color(0xFF08090C).copy(alpha = 0.55f)
    val hatchRowBorder = white.copy(alpha = 0.16f)
}
