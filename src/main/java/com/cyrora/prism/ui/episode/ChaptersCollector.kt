package com.cyrora.prism.ui.episode

import kotlinx.coroutines.flow.FlowCollector

/**
 * Reloads the chapters when the emitted episode id is the one shown by the view model
 * */
class ChaptersCollector(
    private val viewModel: EpisodeViewModel,
) : FlowCollector<String> {
    override suspend fun emit(episodeId: String) {
        // Ids of other episodes are ignored, so only the shown episode's chapters reload.
        if (episodeId == viewModel.id) {
            viewModel._chapters.value = viewModel.chapterRepo.chapters(viewModel.id)
        }
    }
}
