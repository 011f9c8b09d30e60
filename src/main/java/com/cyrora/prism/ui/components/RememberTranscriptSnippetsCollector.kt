/*
 * Flow collector that reloads the produced transcript state whenever this collector's own episode
 * id is emitted.
 */
package com.cyrora.prism.ui.components

import androidx.compose.runtime.ProduceStateScope
import com.cyrora.prism.data.transcript.Transcript
import com.cyrora.prism.playback.PlayerConnection
import kotlinx.coroutines.flow.FlowCollector

internal class RememberTranscriptSnippetsCollector(
    private val episodeId: String,
    private val scope: ProduceStateScope<Transcript?>,
    private val player: PlayerConnection,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Other ids are ignored, and each matching emission fetches the transcript again.
        if (value == episodeId) scope.value = player.transcript(episodeId)
    }
}
