package com.cyrora.prism.playback

/** UI-facing player state. */
data class PlayerUiState(
    val isPlaying: Boolean = false,
    val isBuffering: Boolean = false,
    val preparing: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val speed: Float = 1.0f,
    val sleepDeadline: Long? = null,
    val sleepAtEnd: Boolean = false,
    val skipSilence: Boolean = true,
    val voiceBoost: Boolean = false,
    val levelVoices: Boolean = false,
    val chapterMarks: Boolean = true,
    val genericWaveform: Boolean = false,
    val canSeek: Boolean = true,
    // Skip intervals for the transport buttons, in seconds.
    val skipBackSec: Int = 10,
    val skipForwardSec: Int = 30
)
