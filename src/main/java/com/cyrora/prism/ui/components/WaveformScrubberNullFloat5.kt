package com.cyrora.prism.ui.components

/**
 * Behaves the same as WaveformScrubberNullFloat4: it ignores the Float and returns null.
 */
internal data object WaveformScrubberNullFloat5 : (Float) -> Nothing? {
    override fun invoke(it: Float): Nothing? = null
}
