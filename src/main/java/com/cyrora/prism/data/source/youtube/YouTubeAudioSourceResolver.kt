/*
 * Picks an episode's playback URL in a fixed order: a file downloaded from YouTube, then a live
 * YouTube audio stream if the show prefers YouTube, then any other local file, then the RSS
 * enclosure. resolve records the chosen source's name on the episode row.
 */
package com.cyrora.prism.data.source.youtube

import android.util.Log
import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.data.db.isDownloaded
import com.cyrora.prism.data.source.AudioSource
import com.cyrora.prism.data.source.AudioSourceResolver
import com.cyrora.prism.data.source.ResolvedAudio
import java.io.File
import javax.inject.Inject

/**
 * A [AudioSourceResolver] that tries downloaded -> YouTube stream for YouTube podcasts -> RSS enclosure.
 */
class YouTubeAudioSourceResolver @Inject constructor(
    private val yt: YouTubeClient,
    private val db: PrismDatabase,
) : AudioSourceResolver {

    override suspend fun resolve(episode: EpisodeEntity, show: ShowEntity): ResolvedAudio {
        val resolved = resolveInner(episode, show)
        // Writes only when the source changed, so repeat plays with the same source skip the
        // database update.
        if (resolved.source.name != episode.resolvedSource) {
            db.episodes().setResolvedSource(episode.id, resolved.source.name)
        }
        return resolved
    }

    private suspend fun resolveInner(episode: EpisodeEntity, show: ShowEntity): ResolvedAudio {
        // Null unless the episode is marked downloaded, has a path, and that file still exists.
        val file = episode.localPath?.takeIf { episode.isDownloaded }?.let(::File)?.takeIf { it.exists() }
        val videoId = episode.youtubeVideoId

        // Downloaded from YouTube: play the local file instead of hitting YouTube again.
        if (file != null && episode.downloadSource == "YOUTUBE" && videoId != null) {
            return ResolvedAudio(file.toURI().toString(), AudioSource.YOUTUBE, videoId)
        }

        if (show.sourcePref == "YOUTUBE" && videoId != null) {
            // A thrown error or a stream without an audio URL falls through to the RSS choices
            // below.
            try {
                val url = yt.stream(videoId).audio?.url
                if (url != null) return ResolvedAudio(url, AudioSource.YOUTUBE, videoId)
            } catch (t: Throwable) {
                Log.w(TAG, "YouTube audio failed for $videoId; using RSS", t)
            }
        }

        // A local file not downloaded from YouTube, or one without a videoId, still plays locally
        // but is labelled RSS.
        return if (file != null) {
            ResolvedAudio(file.toURI().toString(), AudioSource.RSS)
        } else {
            ResolvedAudio(episode.enclosureUrl, AudioSource.RSS)
        }
    }

    private companion object { const val TAG = "YouTubeAudio" }
}
