/*
 * Renders one transcript list row by index: a Line becomes a LineRow with its speaker turn,
 * highlight flags and click handlers, and a Collapsed becomes a CollapsedRow with an expand
 * toggle. The handlers are action objects that write the shared selection, follow and expanded
 * states when invoked. A non-blank search query turns off turn colouring and current/past playback
 * highlighting.
 */
package com.cyrora.prism.ui.transcript

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.cyrora.prism.designsystem.theme.SpectrumState
import com.cyrora.prism.playback.PlayerConnection

internal class ItemContent(
    private val items: List<TranscriptRow>,
    private val speech: Speech,
    private val spectrum: SpectrumState,
    private val currentLine: Int,
    private val player: PlayerConnection,
    private val queryState: MutableState<String>,
    private val selectionState: MutableState<IntRange?>,
    private val followState: MutableState<Boolean>,
    private val expandedState: MutableState<Set<Long>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        when (val row = items[i]) {
            is TranscriptRow.Line -> {
                // Lines with no entry in the turns map get null, and so does every line while a
                // search is active.
                val turn = speech.turns[row.index].takeIf { queryState.value.isBlank() }
                val color = remember(spectrum) { TurnColorFunction(spectrum) }
                val cur = row.index == currentLine && queryState.value.isBlank()
                val past = row.index < currentLine && queryState.value.isBlank()
                val sel = selectionState.value?.contains(row.index) == true
                // Remembered per row and player, so a new state holder passed in is not picked up
                // until one of those keys changes.
                val onClick = remember(row, player) { SeekOrSelectAction(row, player, selectionState, followState) }
                val onLp = remember(row) { SelectLineAction(row, selectionState) }
                LineRow(row.line, turn, color, cur, past, sel, onClick, onLp)
            }
            is TranscriptRow.Collapsed -> {
                val toggle = remember(row) { ToggleExpandAction(row, expandedState) }
                CollapsedRow(row.segment, row.lineCount, toggle)
            }
        }
    }
}
