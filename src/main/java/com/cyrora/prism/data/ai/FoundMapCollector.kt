package com.cyrora.prism.data.ai

import kotlinx.coroutines.flow.FlowCollector

// Re-reads the stored result for the episode on every change signal.
internal class FoundMapCollector(
    private val downstream: FlowCollector<AdFinder.Found>,
    private val finder: AdFinder,
    private val episodeId: String,
) : FlowCollector<Unit> {
    suspend override fun emit(value: Unit) {
        // One read per signal, so several quick signals cause several reads and emissions.
        return this.downstream.emit(finder.read(episodeId))
    }
}
