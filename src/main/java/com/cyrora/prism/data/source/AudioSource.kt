package com.cyrora.prism.data.source

/**
 * Where an episode's audio comes from.
 */
enum class AudioSource {
    /** Direct enclosure URL from an RSS feed. */
    RSS,

    /** Audio taken from a YouTube video. */
    YOUTUBE,
}
