package com.cyrora.prism.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas for the titles, texts and buttons of the
 * dialogs in SettingsScreen.kt.
 */
@Suppress("RedundantVisibilityModifier", "FunctionName", "UnusedReceiverParameter")
internal object `ComposableSingletons$SettingsScreenKt` {
    /**
     * The RowScope receiver lets this go straight into a button's content slot; none of these
     * lambdas capture state, so one instance serves every recomposition.
     */
    internal val `lambda$738038080`: @Composable RowScope.() -> Unit = { Text("Restore") }
    internal val `lambda$_78009150`: @Composable RowScope.() -> Unit = { Text("Cancel") }
    /**
     * Title and body lambdas take no receiver, matching a dialog's plain title and text slots.
     */
    internal val `lambda$_534036985`: @Composable () -> Unit = { Text("Restore this backup?") }
    internal val `lambda$_942060600`: @Composable () -> Unit = { Text("Your shows, listening history, Up Next and settings are replaced with the backup's. Prism restarts afterwards. Downloads aren't in backups; re-download what you need.") }
    internal val `lambda$1006858069`: @Composable RowScope.() -> Unit = { Text("Sign out") }
    /**
     * Each dialog keeps its own Cancel lambda, so changing one label leaves the other dialogs'
     * buttons unchanged.
     */
    internal val `lambda$850877527`: @Composable RowScope.() -> Unit = { Text("Cancel") }
    internal val `lambda$_1354114724`: @Composable () -> Unit = { Text("Sign out of sync?") }
    internal val `lambda$_1432104995`: @Composable () -> Unit = { Text("Everything stays on this phone; it just stops syncing until you sign in again.") }
    internal val `lambda$_661295359`: @Composable RowScope.() -> Unit = { Text("Download") }
    internal val `lambda$_2009428929`: @Composable RowScope.() -> Unit = { Text("Cancel") }
    internal val `lambda$_1313333839`: @Composable () -> Unit = { Text("Remove the speech model?") }
    internal val `lambda$1039454992`: @Composable () -> Unit = { Text("Transcripts already made stay. New ones go back to Android's speech recognizer, which only runs while Prism is open.") }
    internal val `lambda$1256678552`: @Composable RowScope.() -> Unit = { Text("Remove") }
    internal val `lambda$1667288918`: @Composable RowScope.() -> Unit = { Text("Cancel") }
}
