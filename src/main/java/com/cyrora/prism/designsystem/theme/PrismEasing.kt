package com.cyrora.prism.designsystem.theme

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing

/**
 * Easing curves shared by all prism motion.
 */
object PrismEasing {
    /** cubic-bezier(0.25, 0.1, 0.25, 1). */
    val ease: Easing = CubicBezierEasing(0.25f, 0.1f, 0.25f, 1f)

    /** cubic-bezier(0.32, 1.45, 0.42, 1). Light overshoot. */
    val settle: Easing = CubicBezierEasing(0.32f, 1.45f, 0.42f, 1f)

    /** cubic-bezier(0.16, 1, 0.3, 1). Compressed-start ease-out. */
    val drift: Easing = CubicBezierEasing(0.16f, 1f, 0.3f, 1f)
}
