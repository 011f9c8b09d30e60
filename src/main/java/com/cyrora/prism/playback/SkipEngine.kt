package com.cyrora.prism.playback

/** Category key for ad segments. */
const val AI_AD = "ai_ad"

/** Human-readable label for a segment category. */
fun segmentLabel(category: String): String = when (category) {
    "sponsor" -> "Sponsor"
    "selfpromo" -> "Self-promo"
    "interaction" -> "Subscribe reminder"
    "intro" -> "Intro"
    "outro" -> "Outro"
    "music_offtopic" -> "Off-topic music"
    "filler" -> "Filler"
    "preview" -> "Preview"
    // Any category not matched here falls through to the generic Segment label.
    AI_AD -> "Ad"
    else -> "Segment"
}
