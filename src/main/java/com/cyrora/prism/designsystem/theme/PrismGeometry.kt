package com.cyrora.prism.designsystem.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Layout dimensions: insets, bar heights, and corner radii.
 */
object PrismGeometry {
    /**
     * A window this wide gets a DesignScale factor of exactly 1.
     */
    const val REFERENCE_WIDTH_DP = 411f
    const val REFERENCE_HEIGHT_DP = 914f

    /** Rotation of the strip, in degrees. */
    const val StripRotationDegrees = -2.5f

    val ContentMargin = 20.dp

    /** Inset for the floating chrome. */
    val ChromeMargin = 16.dp

    val NowPlayingMargin = 24.dp
    val DockHeight = 88.dp
    /**
     * Subtracted from DockHeight: 88 - 34 = 54dp of dock content.
     */
    val DockGestureAllowance = 34.dp

    // Dock height without the gesture allowance.
    val DockContentHeight: Dp = DockHeight - DockGestureAllowance
    val MiniPlayerHeight = 64.dp
    val MiniPlayerSideInset: Dp = 12.dp
    val MiniPlayerDockGap: Dp = 8.dp

    // Gap kept below the last content.
    val ContentFloorGap: Dp = 9.dp

    val RadiusCard = 10.dp
    val RadiusCardSmall = 8.dp
    val RadiusCardLarge = 12.dp
    val RadiusPanel = 14.dp
    val RadiusSheet = 26.dp
    val RadiusMiniPlayer = 16.dp
    val RadiusLabelPill = 6.dp
    val RadiusNumeralPill = 7.dp

    /**
     * Under ProvideDesignScale this scales too, so at factor 0.75 the target is 33dp at base
     * density.
     */
    val MinTouchTarget = 44.dp
}
