package com.cyrora.prism.designsystem.theme

import androidx.compose.ui.graphics.Color

/**
 * Immutable prism color tokens for chrome surfaces.
 */
object PrismColors {
    val White = Color.White

    // Text levels
    val Text = White
    /**
     * Each level is white at the alpha in its name; for example, Text86 is 86% opaque.
     */
    val Text86 = Text.copy(alpha = 0.86f)
    val Text78 = Text.copy(alpha = 0.78f)
    val Text62 = Text.copy(alpha = 0.62f)
    val Text50 = Text.copy(alpha = 0.5f)
    val Text42 = Text.copy(alpha = 0.42f)

    // Text/icon color placed directly on a colored (accent fill / tab fill)
    // surface: a fixed deep tone that stays legible on bright fills.
    val OnAccent = Color(0xFF08090C)

    // Surfaces and separators
    val SurfaceSubtle = White.copy(alpha = 0.06f)
    val SurfaceSubtleStrong = White.copy(alpha = 0.09f)
    /**
     * Near-black tones with partial alpha let content behind the chrome show through faintly.
     */
    val SurfaceChrome = Color(0xFF06070A).copy(alpha = 0.9f)
    val SurfaceFloating = Color(0xFF080A0E).copy(alpha = 0.86f)
    val LabelPill = Color(0xFF050609).copy(alpha = 0.82f)
    val NumeralPill = Color(0xFF050609).copy(alpha = 0.86f)
    val Hairline = White.copy(alpha = 0.10f)
    val HairlineFaint = White.copy(alpha = 0.06f)
    val HairlineStrong = White.copy(alpha = 0.14f)

    // Ground and stroke colors
    val NeutralGround = Color(0xFF0D1014)
    val PlayedStroke = White.copy(alpha = 0.3f)

    // Per-tab fills.
    val TabHome = Color(0xFF31F2F6)
    val TabDiscover = Color(0xFFF6A031)
    val TabLibrary = Color(0xFF9FD751)
    val TabQueue = Color(0xFFE93E47)

    // Group colors
    val GroupSponsorBlock = TabQueue
    /**
     * Group colors alias the tab fills, so recoloring a tab also recolors its group.
     */
    val GroupPlayback = TabHome
    val GroupSources = TabDiscover

    // Waveform texture
    val HatchBarLight = White.copy(alpha = 0.75f)
    /**
     * Same base tone as OnAccent, at 90% alpha.
     */
    val HatchBarDark = Color(0xFF08090C).copy(alpha = 0.9f)

    // Faint horizontal dither hairline on the waveform ground.
    val HatchRowLine = White.copy(alpha = 0.11f)

    // Hatched row ground and border.
    val HatchRowGround = Color(0xFF08090C).copy(alpha = 0.55f)
    val HatchRowBorder = White.copy(alpha = 0.16f)
}
