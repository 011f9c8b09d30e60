package com.cyrora.prism.ui.nowplaying

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

// Springs the kick out in the skip direction, then back to rest.
internal suspend fun skipKick(kick: Animatable<Float, AnimationVector1D>, dir: Float) {
  // Restarting from zero makes a kick that is already moving begin again.
  kick.snapTo(0f)
  // The sign of dir sets the side, so dir -1 kicks out to -38.
  kick.animateTo(dir * 38f, spring(dampingRatio = 0.9f, stiffness = 1400f))
  kick.animateTo(0f, spring(dampingRatio = 0.4f, stiffness = 420f))
}
