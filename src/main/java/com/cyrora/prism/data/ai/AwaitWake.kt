package com.cyrora.prism.data.ai

/** Suspend until a signal arrives on the wake channel. */
internal suspend fun awaitWake(ai: AiInsights) {
    // Consumes one signal; throws if the channel is closed and empty.
    ai.wake.receive()
}
