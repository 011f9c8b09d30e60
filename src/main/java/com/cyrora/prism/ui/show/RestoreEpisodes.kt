/*
 * Forwards earlier episode snapshots to restoreEpisodes on the view model's podcasts object.
 */
package com.cyrora.prism.ui.show

import com.cyrora.prism.data.repo.PodcastRepository

suspend fun restoreEpisodes(
    model: ShowViewModel,
    before: List<PodcastRepository.EpisodeSnapshot>,
) {
    model.podcasts.restoreEpisodes(before)
}
