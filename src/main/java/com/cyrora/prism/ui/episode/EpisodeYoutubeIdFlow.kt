/*
 * Each collect reruns the upstream episode flow through a fresh EpisodeYoutubeIdCollector,
 * yielding exactly one video id or null per episode.
 */
package com.cyrora.prism.ui.episode

import com.cyrora.prism.data.db.EpisodeWithShow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EpisodeYoutubeIdFlow(private val upstream: Flow<EpisodeWithShow?>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(EpisodeYoutubeIdCollector(collector))
    }
}
