package com.cyrora.prism.ui.queue

import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.playback.PlayerConnection

/** Starts playback of the row's episode from the queue. */
internal class PlayFromQueueAction(
    private val player: PlayerConnection,
    private val show: EpisodeWithShow,
) : () -> Unit {
    /**
     * Passes the episode id, not a queue position, so reordering doesn't change which episode
     * plays.
     */
    override fun invoke() = player.playFromQueue(show.episode.id)
}
