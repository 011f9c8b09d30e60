package com.cyrora.prism.designsystem.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Density
import kotlin.ranges.coerceIn

/**
 * Per-screen-size scaling for the whole UI.
 *
 * The active density is multiplied by a width-derived [factor], so every Dp/Sp
 * literal that converts through `LocalDensity` scales together.
 */
object DesignScale {
    // Clamp so a tiny compact phone still reads and foldables/tablets don't blow up.
    const val MIN = 0.75f
    const val MAX = 1.35f

    /**
     * A window 411dp wide gives 1.0, and 360dp gives about 0.876. 900dp gives 2.19, which is
     * clamped to 1.35. A width of zero or less, such as a window not yet measured, gives 1 and
     * leaves density unchanged.
     */
    fun factor(windowWidthDp: Float): Float =
        if (windowWidthDp <= 0f) 1f else (windowWidthDp / PrismGeometry.REFERENCE_WIDTH_DP).coerceIn(MIN, MAX)
}

/**
 * Wraps [content] in a [LocalDensity] scaled by [DesignScale.factor] of the
 * current window width.
 */
@Composable
fun ProvideDesignScale(content: @Composable () -> Unit) {
    val base = LocalDensity.current
    // containerSize is in pixels. Dividing by the unscaled base density converts it to dp, so the
    // factor never feeds back into its own input.
    val windowWidthDp = LocalWindowInfo.current.containerSize.width / base.density
    val factor = DesignScale.factor(windowWidthDp)
    // Rebuilt whenever density, font scale or the factor changes. Sp sizes also scale, because sp
    // converts through density times fontScale.
    val scaled = remember(base.density, base.fontScale, factor) {
        Density(density = base.density * factor, fontScale = base.fontScale)
    }
    CompositionLocalProvider(LocalDensity provides scaled, content = content)
}
