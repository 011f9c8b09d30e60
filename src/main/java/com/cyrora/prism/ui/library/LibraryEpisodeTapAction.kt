/*
 * Click handler that opens the episode screen by the wrapped episode's id, with the same body as
 * LibraryEpisodeOpenAction.
 */
package com.cyrora.prism.ui.library

import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.navigation.PrismNav

internal class LibraryEpisodeTapAction(
    private val nav: PrismNav,
    private val show: EpisodeWithShow,
) : () -> Unit {
    override fun invoke() = nav.episode(show.episode.id)
}
