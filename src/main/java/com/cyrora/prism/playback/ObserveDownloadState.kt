package com.cyrora.prism.playback

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** Offers the local copy of [mediaId] once its download state becomes 3. */
internal suspend fun PrismPlaybackService.observeDownloadState(mediaId: String?) {
    // Cleared first so the previous item's pending offer never survives, even when mediaId is
    // null.
    pendingLocal = null
    if (mediaId == null) return
    db.episodes().observeWithShow(mediaId)
        .map { it?.episode?.downloadState to it?.episode?.downloadSource }
        .distinctUntilChanged()
        .collect { (state, _) ->
            if (state == 3) offerLocal(mediaId)
        }
}
