/*
 * Zero-argument handler; only the episode id taken from the EpisodeWithShow reaches
 * PrismNav.episode, not the show data.
 */
package com.cyrora.prism.ui.queue

import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.navigation.PrismNav

// Open the episode's detail screen.
internal class OpenEpisodeAction(
    private val nav: PrismNav,
    private val show: EpisodeWithShow,
) : () -> Unit {
    override fun invoke() = nav.episode(show.episode.id)
}
