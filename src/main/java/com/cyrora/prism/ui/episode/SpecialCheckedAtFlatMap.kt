package com.cyrora.prism.ui.episode

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * Emits when the segments of the given video were last checked, or null when there is no video
 * */
class SpecialCheckedAtFlatMap(
    private val viewModel: EpisodeViewModel,
) {
    suspend operator fun invoke(
        collector: FlowCollector<Long?>,
        videoId: String?,
    ) {
        // With no video id, a single null is emitted, so the collector never waits on the repo.
        val flow = videoId
            ?.let { viewModel.segmentRepo.observeCheckedAt(it) }
            ?: flowOf(null)
        collector.emitAll(flow)
    }
}
