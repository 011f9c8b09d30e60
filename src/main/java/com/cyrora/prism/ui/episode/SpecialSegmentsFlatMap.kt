package com.cyrora.prism.ui.episode

import com.cyrora.prism.data.db.SegmentEntity

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * Emits the segments of the given video, or an empty list when there is none
 * */
class SpecialSegmentsFlatMap(
    private val viewModel: EpisodeViewModel,
) {
    suspend operator fun invoke(
        collector: FlowCollector<List<SegmentEntity>>,
        videoId: String?,
    ) {
        // A null id emits one empty list instead of observing the repo, so the collector still
        // gets a value.
        val flow = videoId
            ?.let { viewModel.segmentRepo.observe(it) }
            ?: flowOf(emptyList())
        collector.emitAll(flow)
    }
}
