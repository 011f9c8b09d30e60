/*
 * For each incoming id, emits downstream whether it equals the view model's id at that moment.
 */
package com.cyrora.prism.ui.episode

import kotlinx.coroutines.flow.FlowCollector

class EpisodeMatchCollector(
    private val collector: FlowCollector<Boolean>,
    private val viewModel: EpisodeViewModel,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        collector.emit(value == viewModel.id)
    }
}
