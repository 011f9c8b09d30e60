/*
 * Supplies the PlayerConnection down the Compose tree; reading it with no provider throws.
 */
package com.cyrora.prism.ui

import androidx.compose.runtime.staticCompositionLocalOf
import com.cyrora.prism.playback.PlayerConnection

/**
 * CompositionLocal owner for the PlayerConnection.
 */
val LocalPlayer = staticCompositionLocalOf<PlayerConnection> {
    error("LocalPlayer not provided")
}
