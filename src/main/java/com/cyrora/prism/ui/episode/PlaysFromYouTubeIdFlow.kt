/*
 * Each collect reruns the upstream through PlaysFromYouTubeIdCollector: only YouTube-played
 * episodes with SponsorBlock enabled yield their video id, others null.
 */
package com.cyrora.prism.ui.episode

import com.cyrora.prism.data.db.EpisodeWithShow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlaysFromYouTubeIdFlow(private val upstream: Flow<EpisodeWithShow?>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(PlaysFromYouTubeIdCollector(collector))
    }
}
