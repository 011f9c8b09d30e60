/*
 * Passes on each episode's YouTube video id, emitting null when the episode or its nested episode
 * is null.
 */
package com.cyrora.prism.ui.episode

import com.cyrora.prism.data.db.EpisodeWithShow
import kotlinx.coroutines.flow.FlowCollector

class EpisodeYoutubeIdCollector(private val collector: FlowCollector<String?>) : FlowCollector<EpisodeWithShow?> {
    override suspend fun emit(value: EpisodeWithShow?) {
        collector.emit(value?.episode?.youtubeVideoId)
    }
}
