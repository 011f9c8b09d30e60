package com.cyrora.prism.ui.episode

import com.cyrora.prism.data.db.EpisodeWithShow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the source lists to whether they contain the view model's episode
 * */
class SpecialMatchFlow(
    private val source: Flow<List<EpisodeWithShow>>,
    private val viewModel: EpisodeViewModel,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Every collect subscribes to the source afresh; nothing is shared between separate
        // collectors here.
        source.collect(SpecialMatchCollector(collector, viewModel))
    }
}
