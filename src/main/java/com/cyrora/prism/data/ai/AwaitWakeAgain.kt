package com.cyrora.prism.data.ai

/** Suspend until the next signal arrives on the wake channel. */
internal suspend fun awaitWakeAgain(ai: AiInsights) {
    // Same as awaitWake; each call consumes exactly one pending signal.
    ai.wake.receive()
}
