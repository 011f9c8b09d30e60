/*
 * Reshapes each SkipState into a nested pair of episode id, enabled flag and segments, forwarding
 * it downstream.
 */
package com.cyrora.prism.playback

import kotlinx.coroutines.flow.FlowCollector

internal class SkipStateMapper(private val collector: FlowCollector<Pair<String?, Pair<Boolean, List<SkipSegment>>>>) :
    FlowCollector<SkipState> {
    override suspend fun emit(value: SkipState) { collector.emit(value.episodeId to (value.enabled to value.segments)) }
}
