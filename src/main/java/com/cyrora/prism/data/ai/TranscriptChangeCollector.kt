package com.cyrora.prism.data.ai

import kotlinx.coroutines.flow.FlowCollector

/**
 * The transcript flow's value is used directly as the key removed from the visited set.
 */
internal class TranscriptChangeCollector(private val ai: AiInsights) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Re-evaluate the changed app by dropping it from the visited set, then wake to
        // re-propose the next candidates.
        ai.visited.remove(value)
        // trySend never suspends and its result is ignored, so a wake that the channel can't take
        // is dropped.
        ai.wake.trySend(Unit)
    }
}
