/*
 * Maps each upstream change signal to the finder's freshly read result for one episode, using a
 * new mapping collector per collection.
 */
package com.cyrora.prism.data.ai

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FoundMapFlow(
    private val upstream: Flow<Unit>,
    private val finder: AdFinder,
    private val episodeId: String,
) : Flow<AdFinder.Found> {
    suspend override fun collect(collector: FlowCollector<AdFinder.Found>) {
        this.upstream.collect(FoundMapCollector(collector, finder, episodeId))
    }
}
