package com.cyrora.prism.playback

import kotlinx.coroutines.flow.FlowCollector

internal class MediaItemIdCollector(private val connection: PlayerConnection) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // A null id leaves state untouched and skips fetching the controller.
        val id = value ?: return
        val c = connection.controller() // ensure controller
        // If the controller has no current item, prime a UI‑only idle state
        if (c.currentMediaItem == null) {
            // With a current item present, nothing is primed.
            connection.primeIdle(id)
        }
    }
}
