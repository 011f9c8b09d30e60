/*
 * Turns an episode id into a playable Media3 item, a start offset and a playback speed. It loads
 * the episode with its show, then resolves the audio through the general resolver or straight from
 * RSS. It stores the source name and an optional video id in the metadata extras, where the
 * audioSource and youtubeVideoId extensions read them back. It returns null when the episode or
 * its audio cannot be found.
 */
package com.cyrora.prism.playback

import android.net.Uri
import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.repo.PodcastRepository
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.data.source.AudioSource
import com.cyrora.prism.data.source.AudioSourceResolver
import com.cyrora.prism.data.source.RssAudioSourceResolver
import javax.inject.Inject
import javax.inject.Singleton

/** Builds a playable [MediaItem] for an episode, carrying its source + video id in the metadata extras. */
@Singleton
class MediaItemFactory @Inject constructor(
    private val podcasts: PodcastRepository,
    private val resolver: AudioSourceResolver,
    private val rss: RssAudioSourceResolver,
    private val settings: SettingsRepository,
    private val db: PrismDatabase,
) {
    /** [forceRss] records RSS as the episode's source and resolves the audio straight from RSS. */
    suspend fun prepare(episodeId: String, forceRss: Boolean = false): PreparedItem? {
        val full = podcasts.episode(episodeId) ?: return null
        val audio = if (forceRss) {
            // The RSS source is written before resolving, so it stays recorded even if RSS
            // resolution then returns null.
            db.episodes().setResolvedSource(episodeId, AudioSource.RSS.name)
            rss.resolve(full.episode, full.show)
        } else resolver.resolve(full.episode, full.show)
        audio ?: return null

        val artwork = full.episode.artUrl ?: full.show.artUrl
        val metadata = MediaMetadata.Builder()
            .setTitle(full.episode.title)
            .setArtist(full.show.title)
            .setAlbumTitle(full.show.title)
            .setDisplayTitle(full.episode.title)
            .setSubtitle(full.show.title)
            .setMediaType(MediaMetadata.MEDIA_TYPE_PODCAST_EPISODE)
            .setIsPlayable(true)
            .setIsBrowsable(false)
            .apply {
                // A duration of zero or less is treated as unknown and left unset.
                if (full.episode.durationSec > 0) setDurationMs(full.episode.durationSec * 1000L)
                setExtras(Bundle().apply {
                    putString(EXTRA_SOURCE, audio.source.name)
                    audio.youtubeVideoId?.let { putString(EXTRA_VIDEO_ID, it) }
                })
                artwork?.let { setArtworkUri(Uri.parse(it)) }
            }.build()

        val item = MediaItem.Builder()
            .setMediaId(episodeId)
            .setUri(audio.uri)
            .setMediaMetadata(metadata)
            .build()

        // Played episodes restart from 0, and any start is raised to the show's intro skip. For
        // example, position 5 with skipIntroSec 30 gives 30000 ms, and a played episode with no
        // intro skip gives 0.
        val startMs = ((if (full.episode.played) 0 else full.episode.positionSec).coerceAtLeast(full.show.skipIntroSec)) * 1000L
        // A per-show speed override takes precedence over the global default speed.
        val speed = full.show.speedOverride ?: settings.current().defaultSpeed
        return PreparedItem(item, startMs, speed, full)
    }
}
