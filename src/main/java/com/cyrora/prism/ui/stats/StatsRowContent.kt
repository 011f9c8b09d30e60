/*
 * Renders one lazy-list row by drawing the ShowLine at the given index with ShowRow.
 */
package com.cyrora.prism.ui.stats

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.cyrora.prism.designsystem.component.staggeredEntrance

internal class StatsRowContent(
    private val items: List<ShowLine>,
    private val state: State<StatsState>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val line = items[index]
        // state.value is read during composition, so each row recomposes when the summed
        // listenedMs total changes.
        ShowRow(line, state.value.listenedMs, modifier = Modifier.staggeredEntrance(index).padding(horizontal = 20.dp))
    }
}
