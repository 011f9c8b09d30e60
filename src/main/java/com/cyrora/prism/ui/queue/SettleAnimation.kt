package com.cyrora.prism.ui.queue

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

/** Springs the settle offset back to zero, then clears the settling row if it is still [id]. */
internal suspend fun settleAnimation(
    id: String,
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
    // Checked by id because a later drop may already be settling another row, whose marker must
    // stay.
    if (settlingId.value == id) settlingId.value = null
}
