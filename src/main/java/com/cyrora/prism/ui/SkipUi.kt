/*
 * Turns skip segments into seek-bar fractions and skippable-second totals, and decides whether an
 * episode uses its YouTube video.
 */
package com.cyrora.prism.ui

import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.data.db.SegmentEntity
import com.cyrora.prism.data.settings.SegmentAction
import com.cyrora.prism.data.settings.Settings
import com.cyrora.prism.playback.SkipState
import kotlin.ranges.ClosedFloatingPointRange

/**
 * Segment bounds become fractions of the duration: 30000–60000 ms of 120000 ms gives 0.25..0.5; a
 * duration that is not positive yields no spans.
 */
fun SkipState.spans(durationMs: Long): List<ClosedFloatingPointRange<Float>> {
    if (durationMs <= 0L || segments.isEmpty()) return emptyList()
    val d = durationMs.toFloat()
    return segments.map { (it.startMs / d)..(it.endMs / d) }
}

/** App-generated portions, for a distinct seek-bar tint. */
fun SkipState.aiSpans(durationMs: Long): List<ClosedFloatingPointRange<Float>> {
    if (durationMs <= 0L) return emptyList()
    return segments.filter { it.ai }.map { (it.startMs / durationMs.toFloat())..(it.endMs / durationMs.toFloat()) }
}

/** Seconds skippable at the player's rules. */
fun List<SegmentEntity>.skippableSec(settings: Settings): Int =
    sumOf {
        // A segment counts only when its own action and the category setting both say skip and its
        // length is positive; the sum truncates to whole seconds.
        if (it.action == "skip" && settings.actionFor(it.category) == SegmentAction.SKIP &&
            it.endSec > it.startSec
        ) (it.endSec - it.startSec).toDouble() else 0.0
    }.toInt()

/** Whether this episode's display asset should be the YouTube video. */
val EpisodeWithShow.playsFromYouTube: Boolean
    get() = show.sourcePref == "YOUTUBE" && episode.youtubeVideoId != null
