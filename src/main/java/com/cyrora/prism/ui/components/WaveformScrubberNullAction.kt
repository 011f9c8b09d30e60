/*
 * Function object that takes no arguments and always returns null.
 */
package com.cyrora.prism.ui.components

internal data object WaveformScrubberNullAction : () -> Nothing? {
    override fun invoke(): Nothing? = null
}
