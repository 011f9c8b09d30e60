package com.cyrora.prism.playback

/** The skip engine's view of the current episode: its segments and what has been skipped. */
data class SkipState(
    val episodeId: String? = null,
    val videoId: String? = null,
    // False when the show turned skipping off; segments are still shown.
    val enabled: Boolean = true,
    val segments: List<SkipSegment> = emptyList(),
    // When the video's segments were last fetched, or null if never.
    val checkedAt: Long? = null,
    // True while AI ad finding runs for this episode.
    val working: Boolean = false,
    // The ASK segment under the playhead, shown as the ask card.
    val ask: SkipSegment? = null,
    val skipped: List<SkipSegment> = emptyList(),
    // The most recent skip, which undo puts back.
    val lastSkip: SkipSegment? = null,
) {
    /** Time saved by the skips so far. */
    val savedMs: Long get() = skipped.sumOf { it.durationMs }
}
