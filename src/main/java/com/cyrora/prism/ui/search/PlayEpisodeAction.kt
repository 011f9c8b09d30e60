/*
 * Plays an episode from a transcript hit's start time, then opens the now-playing screen. On
 * invoke it clears focus, checks whether the current NowPlaying episode id matches the target, and
 * either seeks or starts playback before navigating.
 */
package com.cyrora.prism.ui.search

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager

import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.transcript.TranscriptRepository
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.playback.NowPlaying
import com.cyrora.prism.playback.PlayerConnection

internal class PlayEpisodeAction(
    private val focusManager: FocusManager,
    private val episode: EpisodeEntity,
    private val player: PlayerConnection,
    private val hit: TranscriptRepository.Hit,
    private val nav: PrismNav,
    private val nowPlayingState: State<NowPlaying?>,
) : () -> Unit {
    override fun invoke() {
        focusManager.clearFocus()
        // Read on each invocation, so the check uses the latest state rather than the state at
        // construction.
        val nowPlaying = nowPlayingState.value
        val currentEpisodeId = nowPlaying?.episode?.id
        // Seek within the current episode if it is already playing, otherwise start it at the hit
        if (currentEpisodeId == episode.id) {
            player.playAt(hit.startMs)
        } else {
            player.play(episode.id, hit.startMs)
        }
        nav.nowPlaying()
    }
}
