package com.cyrora.prism.ui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

/**
 * One shared empty lambda, reused rather than recreated per call.
 */
internal object ArtClipSingletons {
    /** Empty box content used by ArtClip. */
    val emptyContent: @Composable (BoxScope.() -> Unit) = {}
}
