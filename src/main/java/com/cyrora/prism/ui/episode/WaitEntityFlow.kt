/*
 * Each collect reruns the upstream list flow through a fresh WaitEntityCollector, so every list
 * emission produces exactly one downstream value: the matching entry or null.
 */
package com.cyrora.prism.ui.episode

import com.cyrora.prism.data.db.YouTubeWaitEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WaitEntityFlow(
    private val upstream: Flow<List<YouTubeWaitEntity>>,
    private val viewModel: EpisodeViewModel,
) : Flow<YouTubeWaitEntity?> {
    override suspend fun collect(collector: FlowCollector<YouTubeWaitEntity?>) {
        upstream.collect(WaitEntityCollector(collector, viewModel))
    }
}
