@file:JvmName("MediaItemFactoryKt")

package com.cyrora.prism.playback

import android.os.Bundle
import androidx.media3.common.MediaItem
import com.cyrora.prism.data.source.AudioSource

const val EXTRA_SOURCE = "prism.source"
const val EXTRA_VIDEO_ID = "prism.videoId"

/** The YouTube video id stored in this item's extras, or null if there is none. */
val MediaItem.youtubeVideoId: String?
    get() = mediaMetadata.extras?.getString(EXTRA_VIDEO_ID)

/**
 * Missing extras, a missing key or an unrecognised name all fall back to RSS.
 */
val MediaItem.audioSource: AudioSource
    get() = mediaMetadata.extras?.getString(EXTRA_SOURCE)?.let { runCatching { AudioSource.valueOf(it) }.getOrNull() } ?: AudioSource.RSS
