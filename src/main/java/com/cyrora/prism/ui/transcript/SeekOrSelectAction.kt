/*
 * Handles a tap on a transcript line. With no selection it seeks playback to the line's start and
 * turns follow mode on. With a selection active it widens the range to cover the tapped line.
 */
package com.cyrora.prism.ui.transcript

import androidx.compose.runtime.MutableState
import com.cyrora.prism.playback.PlayerConnection

internal class SeekOrSelectAction(
    private val row: TranscriptRow,
    private val player: PlayerConnection,
    private val selection: MutableState<IntRange?>,
    private val follow: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val sel = selection.value
        if (sel != null) selection.value = minOf(sel.first, (row as TranscriptRow.Line).index)..maxOf(sel.last, (row as TranscriptRow.Line).index)
        else { player.seekTo((row as TranscriptRow.Line).line.startMs); follow.value = true }
    }
}
