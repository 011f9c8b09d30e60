package com.cyrora.prism.ui.episode

import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.ui.playsFromYouTube
import kotlinx.coroutines.flow.FlowCollector

class PlaysFromYouTubeIdCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<EpisodeWithShow?> {
    override suspend fun emit(value: EpisodeWithShow?) {
        // Only episodes played from YouTube with SponsorBlock enabled yield a video id.
        val candidate = value
            ?.takeIf { it.playsFromYouTube && it.show.sponsorBlockEnabled }
        // A null value or a failed check emits null instead of skipping, so the id gets cleared
        // downstream.
        collector.emit(candidate?.episode?.youtubeVideoId)
    }
}
