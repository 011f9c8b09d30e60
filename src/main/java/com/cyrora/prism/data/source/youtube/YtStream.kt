package com.cyrora.prism.data.source.youtube

import com.cyrora.prism.data.db.Chapter

/**
 * A YouTube video as resolved by the [YouTubeClient]: audio, captions and chapters.
 */
data class YtStream(
  val videoId: String,
  val durationSec: Int,
  val audio: YtAudio?,
  val captions: List<YtCaptionTrack>,
  val expiresAt: Long,
  val chapters: List<Chapter> = emptyList(),
)
