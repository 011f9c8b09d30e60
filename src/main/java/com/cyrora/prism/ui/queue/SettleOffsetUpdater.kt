package com.cyrora.prism.ui.queue

import androidx.compose.runtime.MutableFloatState

/** Writes each animated value into the settle offset. */
internal class SettleOffsetUpdater(
    private val settleOffset: MutableFloatState,
) : (Float, Float) -> Unit {
    /**
     * Velocity is ignored; only the current value feeds the layer offset.
     */
    override fun invoke(value: Float, velocity: Float) {
        settleOffset.floatValue = value
    }
}
