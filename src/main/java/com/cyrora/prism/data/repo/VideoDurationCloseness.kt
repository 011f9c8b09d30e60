package com.cyrora.prism.data.repo

import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.source.youtube.YtVideo
import kotlin.math.abs

/** Orders YouTube uploads by how close their duration is to the episode's; unknown durations last. */
class VideoDurationCloseness(private val episode: EpisodeEntity) : Comparator<YtVideo> {
    override fun compare(a: YtVideo, b: YtVideo): Int {
        // A duration of zero or less on either side maps to Int.MAX_VALUE so it sorts last. For
        // example, 3600 s against 3540 s gives 60.
        fun delta(v: YtVideo) =
            if (episode.durationSec > 0 && v.durationSec > 0) abs(v.durationSec - episode.durationSec) else Int.MAX_VALUE
        return compareValues(delta(a), delta(b))
    }
}
