/*
 * Long-press handler that replaces any selection with a range holding just the pressed line, for
 * example 7..7.
 */
package com.cyrora.prism.ui.transcript

import androidx.compose.runtime.MutableState

internal class SelectLineAction(
    private val row: TranscriptRow,
    private val selection: MutableState<IntRange?>,
) : () -> Unit {
    override fun invoke() { val i = (row as TranscriptRow.Line).index; selection.value = i..i }
}
