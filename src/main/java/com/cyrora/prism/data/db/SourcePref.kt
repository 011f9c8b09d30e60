package com.cyrora.prism.data.db

/**
 * Values for a show's source preference.
 */
object SourcePref {
    /**
     * Values are plain strings, so a renamed value no longer equals strings saved earlier.
     */
    const val RSS = "RSS"
    const val YOUTUBE = "YOUTUBE"
}
