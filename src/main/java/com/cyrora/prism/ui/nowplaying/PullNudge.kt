/*
 * Instantly shifts the pull value by d without animation and clamps it at zero, so 5 plus -8 gives
 * 0.
 */
package com.cyrora.prism.ui.nowplaying

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun nudgePull(pull: Animatable<Float, AnimationVector1D>, d: Float) {
  pull.snapTo((pull.value + d).coerceAtLeast(0f))
}
