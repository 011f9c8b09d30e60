/*
 * Reads the now-playing setting once and clears the connection's current id only when that value
 * is null.
 */
package com.cyrora.prism.playback

import kotlinx.coroutines.flow.first

internal class PlaybackStateHandler(private val connection: PlayerConnection) {
    suspend fun execute() {
        // Clear currentId when nothing is playing.
        connection.settings.nowPlaying.first().also { np ->
            if (np == null) connection.currentId.value = null
        }
    }
}
