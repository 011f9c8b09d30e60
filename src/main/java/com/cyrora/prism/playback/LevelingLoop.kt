package com.cyrora.prism.playback

import androidx.media3.common.C

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// While running, records the latest loudness level at the current playback position into the
// waveform once a second; when stopped, flushes the waveform.
internal class LevelingLoop(private val service: PrismPlaybackService, private val scope: CoroutineScope) {
    /**
     * False only flushes; true loops until the scope is cancelled.
     */
    suspend fun run(running: Boolean) {
        if (!running) {
            service.waveforms.flush()
            return
        }
        service.leveling.takeLevel() // discard the pending level before the first pass
        while (scope.isActive) {
            delay(1000)
            val sample = service.leveling.takeLevel()
            if (sample != null && service.leveling.metering) {
                val meta = service.player.currentMediaItem?.mediaId ?: continue
                // Without a known positive duration a sample cannot be placed, so this second is
                // skipped.
                val duration = service.player.duration.takeIf { it != C.TIME_UNSET && it > 0 } ?: continue
                val pos = service.player.currentPosition
                // Back off the sample by half a second of playback time.
                val lag = (500f * service.player.playbackParameters.speed).toLong()
                // Clamped so samples from the first half second land at 0.
                service.waveforms.record(meta, duration, (pos - lag).coerceAtLeast(0), sample)
            }
        }
    }
}
