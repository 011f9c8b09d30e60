package com.cyrora.prism.ui.discover

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.cyrora.prism.data.source.DirectoryResult
import com.cyrora.prism.designsystem.component.RevealState
import com.cyrora.prism.designsystem.component.reveal

// Lazy-list item content for one row of browse tiles. Every dependency is passed
// in as a constructor parameter.
class DiscoverRowContent(
    private val items: List<List<Pair<String, Int>>>,
    private val revealer: RevealState,
    private val examples: Map<String, List<DirectoryResult>>,
    private val vm: DiscoverViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * Modifier.weight below comes from the Row's scope, not from the LazyItemScope receiver.
     */
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Each row holds (name, id) pairs and must not be empty, because the reveal key below
        // reads the first pair with first(), which throws on an empty list.
        val pair = items[index]
        // The reveal key is "g:" plus the first tile's name, with the row index passed alongside.
        Row(
            modifier = Modifier
                .reveal(revealer, "g:${pair.first().first}", index)
                .padding(horizontal = 20.dp)
                .padding(bottom = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // `Modifier.weight(1f)` gives every tile an equal share of the row's
            // width, so each cell is the same size regardless of label length.
            pair.forEach { (name, id) ->
                BrowseTile(
                    name = name,
                    artwork = examples[name]?.firstOrNull(),
                    modifier = Modifier.weight(1f),
                    onClick = browseAction(vm, name, id),
                )
            }
            // Pad a single-tile row so the tile doesn't stretch to fill the
            // whole row and keeps the same width as the other cells.
            if (pair.size == 1) {
                Spacer(Modifier.weight(1f))
            }
        }
    }
}
