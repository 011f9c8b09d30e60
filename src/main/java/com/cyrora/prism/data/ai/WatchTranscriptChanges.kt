package com.cyrora.prism.data.ai

// Re-evaluate apps whenever their transcription changes; collects for the scope's lifetime.
internal suspend fun watchTranscriptChanges(ai: AiInsights) {
    // Suspends the caller until the flow completes, so launch it separately.
    ai.transcripts.changed.collect(TranscriptChangeCollector(ai))
}
