package com.cyrora.prism.data.transcript.engine

import com.cyrora.prism.data.transcript.TranscriptLine

/**
 * Saves the lines transcribed so far as a partial transcript, ending at the
 * last line's end time.
 */
internal suspend fun writePartialBlock(
    lines: List<TranscriptLine>,
    engine: SpeechEngine,
    episodeId: String,
    timeline: String,
) {
    // With no lines there is no end time, so nothing is written.
    if (lines.isEmpty()) return
    engine.transcripts.writePartial(episodeId, timeline, lines, lines.last().endMs)
}
