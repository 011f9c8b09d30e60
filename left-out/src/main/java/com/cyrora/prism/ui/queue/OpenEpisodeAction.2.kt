/*
 * Click handler for a queue row that asks the navigator to open the episode whose id the row
 * holds.
 */
package com.cyrora.prism.ui.queue

import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.navigation.PrismNav

/** Navigates to the row's episode. */
internal class OpenEpisodeAction(
    private val nav: PrismNav,
    private val show: EpisodeWithShow,
) : () -> Unit {
    override fun invoke() = nav.episode(show.episode.id)
}
