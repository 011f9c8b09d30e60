/*
 * Open-action callback that passes the held entry's episode id to nav.episode each time it is
 * invoked.
 */
package com.cyrora.prism.ui.home

import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.navigation.PrismNav

internal class NewStripNav(
    private val nav: PrismNav,
    private val show: EpisodeWithShow,
) : () -> Unit {
    override fun invoke() = nav.episode(show.episode.id)
}
