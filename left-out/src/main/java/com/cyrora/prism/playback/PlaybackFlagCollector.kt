package com.cyrora.prism.playback

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class PlaybackFlagCollector(private val connection: PlayerConnection) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // The incoming Boolean always becomes shuffle, and this lambda may rerun under contention.
        connection._state.update { state ->
            // Only this flag changes; all other fields are preserved
            state.copy(
                shuffle = value
            )
        }
    }
}
