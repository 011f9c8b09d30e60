package com.cyrora.prism.designsystem.component

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Scroll state for a reveal: remembers its axis and whether the content
 * has been scrolled.
 */
class RevealState internal constructor(
    internal val horizontal: Boolean,
) {
    /**
     * Compose state, so readers recompose when it flips; starts false.
     */
    internal var scrolled by mutableStateOf(false)
}
