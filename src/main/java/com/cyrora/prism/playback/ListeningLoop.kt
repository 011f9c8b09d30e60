package com.cyrora.prism.playback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Every 30 seconds while running: roll the listening session over, flush the stats and save
// the playback position.
internal class ListeningLoop(private val scope: CoroutineScope, private val service: PrismPlaybackService) {
    suspend fun run(running: Boolean) {
        // Stopping does no final flush or save.
        if (!running) return
        while (scope.isActive) {
            delay(30_000)
            // Close comes before open, so one session ends before the next starts.
            service.closeListening()
            service.openListening()
            service.flushStats()
            service.savePosition()
        }
    }
}
