/*
 * Int codes in episodes.downloadState; EpisodeDao SQL repeats 0 and 3 as literals.
 */
package com.cyrora.prism.data.db

/** Episode download states. */
object DownloadState {
    const val NONE = 0
    const val QUEUED = 1
    const val DOWNLOADING = 2
    const val DONE = 3
    const val FAILED = 4
}
