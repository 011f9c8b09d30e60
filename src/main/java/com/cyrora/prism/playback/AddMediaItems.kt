package com.cyrora.prism.playback

import androidx.media3.common.MediaItem

// --- wire rebuild ----------------------------------------------------------

/** Items without a local configuration are stubs. Rebuild them from the id. */
internal suspend fun PrismPlaybackService.addMediaItems(
    mediaItems: MutableList<MediaItem>,
): MutableList<MediaItem> = mediaItems.mapNotNull { item ->
    if (item.localConfiguration != null) item else items.prepare(item.mediaId)?.item
}.toMutableList()
