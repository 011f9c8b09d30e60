/*
 * Function object that returns the constant color white on every call.
 */
package com.cyrora.prism.ui.components

import androidx.compose.ui.graphics.Color

private data object WaveformScrubberWhiteColor : () -> Color {
    override fun invoke(): Color = Color.White
}
