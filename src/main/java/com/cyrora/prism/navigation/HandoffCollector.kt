/*
 * Cues each incoming Handoff's episode at its position and, when cue returns a result, shows an
 * undo message with the device name and clock time.
 */
package com.cyrora.prism.navigation

import com.cyrora.prism.data.sync.Handoff
import com.cyrora.prism.playback.PlayerConnection
import com.cyrora.prism.ui.Fmt
import com.cyrora.prism.ui.components.UndoController
import kotlinx.coroutines.flow.FlowCollector

internal class HandoffCollector(
    private val player: PlayerConnection,
    private val controller: UndoController,
) : FlowCollector<Handoff> {
    override suspend fun emit(value: Handoff) {
        // A null from cue ends handling with no message.
        val (id, position) = player.cue(value.episodeId, value.positionMs) ?: return
        controller.show("Picked up from ${value.deviceName} · ${Fmt.clock(value.positionMs)}") {
            player.cueLater(id, position)
        }
    }
}
