/*
 * Suspending test of whether an episode belongs to one of the selected shows.
 */
package com.cyrora.prism.ui.episode

import com.cyrora.prism.data.db.EpisodeWithShow

class ShowMatchingPredicate
    : suspend (Set<String>, EpisodeWithShow?) -> Boolean {
    // A null episode never matches, even if the set is not empty.
    override suspend fun invoke(
        selectedIds: Set<String>,
        episode: EpisodeWithShow?,
    ): Boolean = episode != null && episode.show.id in selectedIds

}
