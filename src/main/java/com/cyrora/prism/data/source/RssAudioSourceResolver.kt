package com.cyrora.prism.data.source

import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.data.db.isDownloaded
import java.io.File
import javax.inject.Inject

/**
 * Resolves episode audio from the RSS enclosure, preferring a downloaded local
 * file when one exists. Otherwise the enclosure URL is used as-is.
 */
class RssAudioSourceResolver @Inject constructor() : AudioSourceResolver {
    override suspend fun resolve(episode: EpisodeEntity, show: ShowEntity): ResolvedAudio {
        if (episode.isDownloaded) {
            val file = File(episode.localPath!!)
            // If the downloaded file no longer exists, playback falls back to the enclosure URL.
            if (file.exists()) return ResolvedAudio(file.toURI().toString(), AudioSource.RSS)
        }
        // The source stays RSS on both paths; only the URI differs.
        return ResolvedAudio(episode.enclosureUrl, AudioSource.RSS)
    }
}
