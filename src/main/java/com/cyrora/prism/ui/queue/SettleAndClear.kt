/*
 * Suspends while a spring animates the shared settle offset to zero and writes each frame back. It
 * then clears the settling id unconditionally.
 */
package com.cyrora.prism.ui.queue

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

/** Springs the settle offset back to zero, then clears the settling row. */
internal suspend fun settleAndClear(
    settleOffset: MutableFloatState,
    settlingId: MutableState<String?>,
) {
    animate(
        initialValue = settleOffset.floatValue,
        targetValue = 0f,
        animationSpec = spring(
            dampingRatio = 0.7f,
            stiffness = 500f,
        ),
        block = SettleOffsetUpdater(settleOffset),
    )
    // Runs only once the spring finishes. It clears the id even if another row began settling
    // meanwhile.
    settlingId.value = null
}
