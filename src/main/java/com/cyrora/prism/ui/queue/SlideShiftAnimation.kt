/*
 * Sets a row's slide offset: it resets the offset at once or springs it toward a target.
 */
package com.cyrora.prism.ui.queue

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

internal suspend fun slideShift(move: Int?, shift: Animatable<Float, AnimationVector1D>, destination: Float) {
    // A null move jumps to 0 with no animation. Any other move springs to destination with damping
    // 0.8.
    if (move == null) shift.snapTo(0f)
    else shift.animateTo(destination, spring(dampingRatio = 0.8f, stiffness = 700f))
}
