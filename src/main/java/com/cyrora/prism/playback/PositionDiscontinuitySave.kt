package com.cyrora.prism.playback

import androidx.media3.common.Player

// Saves the position of the item being left, in whole seconds.
internal class PositionDiscontinuitySave(
    private val service: PrismPlaybackService,
    private val oldId: String,
    private val oldPosition: Player.PositionInfo,
) {
    suspend fun run() {
        // Integer division truncates, so 61999 ms is saved as 61 s.
        service.podcasts.savePosition(oldId, (oldPosition.positionMs / 1000).toInt())
    }
}
