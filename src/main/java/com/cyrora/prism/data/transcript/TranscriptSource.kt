package com.cyrora.prism.data.transcript

/** Where a transcript came from. */
enum class TranscriptSource(val label: String, val ai: Boolean) {
    RSS("From the feed", false),
    YOUTUBE("YouTube captions", false),
    YOUTUBE_AUTO("YouTube auto-captions", true),   // ASR — flagged AI-generated
    GENERATED("Made on this phone · Android speech", true),  // on-device speech recognition
    ENGINE("Made on this phone · Parakeet", true)            // on-device engine
}
