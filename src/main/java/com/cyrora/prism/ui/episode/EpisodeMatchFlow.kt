/*
 * Each collect reruns the upstream flow through a fresh EpisodeMatchCollector, turning every id
 * into a match-or-not boolean.
 */
package com.cyrora.prism.ui.episode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EpisodeMatchFlow(
    private val upstream: Flow<String?>,
    private val viewModel: EpisodeViewModel,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(EpisodeMatchCollector(collector, viewModel))
    }
}
