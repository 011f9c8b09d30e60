package com.cyrora.prism.designsystem.theme

import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/**
 * Observes the system animator duration scale: `ANIMATOR_DURATION_SCALE = 0`
 * means the user asked to disable animations. The value is read once and
 * remembered per context.
 */
@Composable
fun rememberSystemPrismMotion(): PrismMotion {
    // The context is the remember key, so a new context reads the setting again.
    val context = LocalContext.current
    return remember(context) {
        // When the setting is absent, the 1f default applies and gives Full.
        val animatorScale = Settings.Global.getFloat(
            context.contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE,
            1f,
        )
        // Only an exact zero reduces motion; scales such as 0.5 still give Full.
        if (animatorScale == 0f) PrismMotion.Reduced else PrismMotion.Full
    }
}
