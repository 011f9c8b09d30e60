package com.cyrora.prism.playback

/** Suspends until the queue is nudged. */
internal suspend fun PrismPlaybackService.awaitNudge() {
    // Each value sent on nudge releases exactly one waiting call, so a nudge sent earlier is not
    // lost.
    nudge.receive()
}
