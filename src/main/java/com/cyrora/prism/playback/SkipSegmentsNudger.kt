/*
 * Discards the emitted pair itself; trySend offers Unit to the service's nudge without suspending,
 * and a failed send is ignored.
 */
package com.cyrora.prism.playback

import kotlinx.coroutines.flow.FlowCollector

// Nudges the service on every skip-state change.
internal class SkipSegmentsNudger(private val service: PrismPlaybackService) :
    FlowCollector<Pair<String?, Pair<Boolean, List<SkipSegment>>>> {
    override suspend fun emit(value: Pair<String?, Pair<Boolean, List<SkipSegment>>>) { service.nudge.trySend(Unit) }
}
