/*
 * Expands a collapsed segment by adding its start time to the expanded set. Invoking it again adds
 * nothing, so it never collapses.
 */
package com.cyrora.prism.ui.transcript

import androidx.compose.runtime.MutableState

internal class ToggleExpandAction(
    private val row: TranscriptRow,
    private val expandedState: MutableState<Set<Long>>,
) : () -> Unit {
    override fun invoke() { expandedState.value = expandedState.value + (row as TranscriptRow.Collapsed).segment.startMs }
}
