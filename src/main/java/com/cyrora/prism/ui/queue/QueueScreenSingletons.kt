/*
 * Holds ready-made LazyItemScope content lambdas for the queue list's fixed rows, each built once
 * in this object so every use receives the same instance.
 */
package com.cyrora.prism.ui.queue

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrora.prism.ui.components.EmptyHint
import com.cyrora.prism.ui.components.SectionLabel

// Static item contents used by the queue list.
internal object QueueScreenSingletons {
    /**
     * Only this label chains animateItem(), so its row animates when it appears, disappears or
     * moves within the list; the 8 dp spacer below it belongs to the same item.
     */
    internal val waitingLabel: @Composable LazyItemScope.() -> Unit = {
        SectionLabel("Waiting for YouTube", Modifier.padding(horizontal = 20.dp).animateItem(), "Moves up when ready")
        Spacer(Modifier.height(8.dp))
    }

    internal val sectionGap: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(20.dp))
    }

    internal val nextLabel: @Composable LazyItemScope.() -> Unit = {
        SectionLabel("Next", Modifier.padding(horizontal = 20.dp), "Hold to play · drag to reorder")
        Spacer(Modifier.height(8.dp))
    }

    /**
     * Unlike the two labels, this adds no trailing spacer after the padded hint.
     */
    internal val emptyHint: @Composable LazyItemScope.() -> Unit = {
        EmptyHint("Up Next is empty", "New episodes from shows you follow land here while auto-add is on, or add them from any episode.", Modifier.padding(horizontal = 20.dp))
    }
}
