package com.cyrora.prism.data.source

/**
 * Where to play an episode from; youtubeVideoId otherwise stays null.
 */
data class ResolvedAudio(
    /** Playable URI, e.g. file:// for a local file, otherwise a remote URL. */
    val uri: String,
    val source: AudioSource,
    /** YouTube video id, when the audio comes from YouTube. */
    val youtubeVideoId: String? = null,
)
