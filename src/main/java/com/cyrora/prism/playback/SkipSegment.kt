package com.cyrora.prism.playback

import com.cyrora.prism.data.settings.SegmentAction

/** One segment of the current episode, in milliseconds, with what to do when it plays. */
data class SkipSegment(
    val startMs: Long,
    val endMs: Long,
    val category: String,
    val action: SegmentAction,
    // True for ads found by on-device AI rather than cached segments.
    val ai: Boolean = false,
) {
    val durationMs: Long get() = endMs - startMs

    /** The end is exclusive, so playback that reaches [endMs] is past the segment. */
    fun contains(ms: Long): Boolean = ms >= startMs && ms < endMs
}
