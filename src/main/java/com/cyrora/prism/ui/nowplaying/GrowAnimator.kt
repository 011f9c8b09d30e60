/*
 * Wraps a grow Animatable so a coroutine can run its bounce to 1 by invoking this object.
 */
package com.cyrora.prism.ui.nowplaying

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import com.cyrora.prism.designsystem.theme.PrismMotion

// Bounce the grow value up to full.
internal class GrowAnimator(
  private val grow: Animatable<Float, AnimationVector1D>,
  private val motion: PrismMotion,
) {
  /**
   * Suspends until the value settles at 1; a newer animation on the same Animatable cancels it.
   */
  suspend operator fun invoke() {
    grow.animateTo(1f, animationSpec = motion.bounce())
  }
}
