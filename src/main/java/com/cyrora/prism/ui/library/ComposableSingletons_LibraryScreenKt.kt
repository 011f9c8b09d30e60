/*
 * Holds fixed composable lambdas for the library screen: empty-state hints that render as
 * lazy-grid items, an empty placeholder, and text contents for row-scoped button slots. Each one
 * is a val in an object, so it is built once and the same instance is handed to every caller.
 */
@file:Suppress("ktlint:standard:function-naming")

package com.cyrora.prism.ui.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.cyrora.prism.ui.components.EmptyHint

internal object ComposableSingletons_LibraryScreenKt {
    /**
     * The LazyGridItemScope receiver means this hint can only be invoked from inside a lazy grid
     * item block.
     */
    val emptyFolderHint: @Composable LazyGridItemScope.() -> Unit = {
        EmptyHint(
            "Empty folder",
            "Long-press shows in your library, then Move to folder.",
        )
    }

    val allCaughtUpHint: @Composable LazyGridItemScope.() -> Unit = {
        EmptyHint(
            "All caught up",
            "No unplayed episodes from your shows.",
        )
    }

    val noHistoryHint: @Composable LazyGridItemScope.() -> Unit = {
        EmptyHint(
            "No history yet",
            "Episodes you play show up here.",
        )
    }

    val noClipsHint: @Composable LazyGridItemScope.() -> Unit = {
        EmptyHint(
            "No clips yet",
            "Tap CLIP on Now Playing to save the last 30 seconds.",
        )
    }

    /**
     * Emits no UI, for a slot that needs a lambda but should show nothing.
     */
    val placeholder: @Composable () -> Unit = {}

    /**
     * This lambda and the two other Cancel labels render identical text but are separate
     * instances.
     */
    val cancelLabel1: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    val newFolderButtonText: @Composable RowScope.() -> Unit = {
        Text("New folder…")
    }

    val outOfFoldersButtonText: @Composable RowScope.() -> Unit = {
        Text("Out of folders (top level)")
    }

    val cancelLabel2: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    val cancelLabel3: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
}
