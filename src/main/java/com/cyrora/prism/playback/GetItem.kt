/*
 * Turns a single media id into its folder or episode item, and returns a bad-value error when the
 * id is not a folder and no episode is found.
 */
package com.cyrora.prism.playback

import androidx.media3.common.MediaItem
import androidx.media3.session.LibraryResult

internal suspend fun PrismPlaybackService.getItem(mediaId: String): LibraryResult<MediaItem> {
    val item = when (mediaId) {
        "root" -> folder("root", "Prism")
        "upnext" -> folder("upnext", "Up Next")
        "new" -> folder("new", "New episodes")
        else -> podcasts.episode(mediaId)?.let(::browsable)
    }
    return if (item != null) LibraryResult.ofItem(item, null)
    else LibraryResult.ofError(LibraryResult.RESULT_ERROR_BAD_VALUE)
}
