/*
 * Play-action callback that passes the held entry's episode id to player.play each time it is
 * invoked.
 */
package com.cyrora.prism.ui.home

import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.playback.PlayerConnection

internal class NeutralHomePlay(
    private val player: PlayerConnection,
    private val show: EpisodeWithShow,
) : () -> Unit {
    override fun invoke() = player.play(show.episode.id)
}
