package com.cyrora.prism.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Shared composable lambda for the cancel button in SyncSignIn.kt. */
@Suppress("RedundantVisibilityModifier", "FunctionName", "UnusedReceiverParameter")
internal object `ComposableSingletons$SyncSignInKt` {
    /**
     * RowScope receiver fits a button's content slot; capturing nothing, one instance is shared.
     */
    internal val `lambda$_821617603`: @Composable RowScope.() -> Unit = { Text("Cancel") }
}
