package com.cyrora.prism.playback

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each skip state to an (episode id, (enabled, segments)) pair.
internal class SkipStateFlow(private val upstream: Flow<SkipState>) :
    Flow<Pair<String?, Pair<Boolean, List<SkipSegment>>>> {
    /**
     * Each collect call collects upstream anew; nothing is buffered or shared here.
     */
    override suspend fun collect(collector: FlowCollector<Pair<String?, Pair<Boolean, List<SkipSegment>>>>) {
        upstream.collect(SkipStateMapper(collector))
    }
}
