/*
 * Wraps an upstream id flow so each collection receives only one episode's ids, filtered through a
 * new collector each time.
 */
package com.cyrora.prism.data.ai

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class EpisodeIdFilterFlow(
    private val upstream: Flow<String>,
    private val episodeId: String,
) : Flow<String> {
    suspend override fun collect(collector: FlowCollector<String>) {
        this.upstream.collect(EpisodeIdFilterCollector(collector, episodeId))
    }
}
