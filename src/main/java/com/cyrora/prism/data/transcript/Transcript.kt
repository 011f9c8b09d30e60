package com.cyrora.prism.data.transcript

/** A transcript with its source and the timeline its times refer to. */
data class Transcript(
    val lines: List<TranscriptLine>,
    val source: TranscriptSource,
    /**
     * Which timeline [TranscriptLine.startMs] uses. When `null`, [timeline] is derived
     * from [source].
     */
    val audio: String? = null,
) {
    /**
     * An explicit audio value wins; otherwise RSS sources map to "RSS" and all others to
     * "YOUTUBE".
     */
    val timeline: String get() = audio ?: if (source == TranscriptSource.RSS) "RSS" else "YOUTUBE"
}
