/*
 * Click handler that opens the episode screen for the wrapped episode, passing only its episode
 * id.
 */
package com.cyrora.prism.ui.library

import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.navigation.PrismNav

internal class LibraryEpisodeOpenAction(
    private val nav: PrismNav,
    private val show: EpisodeWithShow,
) : () -> Unit {
    override fun invoke() = nav.episode(show.episode.id)
}
