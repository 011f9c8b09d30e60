package com.cyrora.prism.ui.show

import com.cyrora.prism.data.repo.PodcastRepository

// Undoes mark-all-played by writing the captured snapshot back.
internal suspend fun ShowViewModel.restoreAllPlayed(before: List<PodcastRepository.EpisodeSnapshot>) {
    // Suspends, so callers must run it inside a coroutine.
    podcasts.restoreEpisodes(before)
}
