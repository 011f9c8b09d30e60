package com.cyrora.prism.ui.components

/**
 * Status of a YouTube match check. Only FOUND means a match exists.
 */
enum class YouTubeState {
    /** Not checked yet. */
    UNCHECKED,

    /** Check in progress. */
    CHECKING,

    /** A match was found. */
    FOUND,

    /** Checked; no match found. */
    NOT_FOUND,
}
