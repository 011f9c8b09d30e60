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
    const val stripRotationDegrees = -2.5f

    val contentMargin = 20.dp

    /** Inset for the floating chrome. */
    val chromeMargin = 16.dp

    val nowPlayingMargin = 24.dp
    val dockHeight = 88.dp
    /**
     * Subtracted from dockHeight: 88 - 34 = 54dp of dock content.
     */
    val dockGestureAllowance = 34.dp

    // Dock height without the gesture allowance.
    val dockContentHeight: Dp = dockHeight - dockGestureAllowance
    val miniPlayerHeight = 64.dp
    val miniPlayerSideInset: Dp = 12.dp
    val miniPlayerDockGap: Dp = 8.dp

    // Gap kept below the last content.
    val contentFloorGap: Dp = 9.dp

    val radiusCard = 10.dp
    val radiusCardSmall = 8.dp
    val radiusCardLarge = 12.dp
    val radiusPanel = 14.dp
    val radiusSheet = 26.dp
    val radiusMiniPlayer = 16.dp
    val radiusLabelPill = 6.dp
    val radiusNumeralPill = 7.dp

    /**
     * Under ProvideDesignScale this scales too, so at factor 0.75 the target is 33dp at base
     * density.
     */
    val minTouchTarget = 44.dp
}
