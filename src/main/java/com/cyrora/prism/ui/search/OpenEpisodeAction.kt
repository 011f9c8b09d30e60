/*
 * Callable that, when invoked, navigates to the episode screen by passing the captured episode's
 * id to the navigator.
 */
package com.cyrora.prism.ui.search

import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.navigation.PrismNav

internal class OpenEpisodeAction(
    private val nav: PrismNav,
    private val episode: EpisodeEntity,
) : () -> Unit {
    override fun invoke() = nav.episode(episode.id)
}
