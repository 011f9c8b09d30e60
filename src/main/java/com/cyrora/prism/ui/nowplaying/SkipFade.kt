/*
 * Replays a 0-to-1 fade over 760 ms that starts quickly and then eases out.
 */
package com.cyrora.prism.ui.nowplaying

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween

internal suspend fun skipFade(fade: Animatable<Float, AnimationVector1D>) {
  // Snapping to 0 cancels any fade still running, so each call replays from zero.
  fade.snapTo(0f)
  fade.animateTo(1f, tween(760, easing = LinearOutSlowInEasing))
}
