/*
 * Turns episode ids into AI summaries for the view model's episode: non-matching ids are dropped
 * without emitting, and every match triggers a new aiInsights summary lookup.
 */
package com.cyrora.prism.ui.episode

import com.cyrora.prism.data.ai.AiInsights
import kotlinx.coroutines.flow.FlowCollector

internal class SummaryCollector(
    private val viewModel: EpisodeViewModel,
    private val collector: FlowCollector<AiInsights.Summary?>,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        if (value != viewModel.id) return
        val episodeId = viewModel.id
        collector.emit(viewModel.aiInsights.summary(episodeId))
    }
}
