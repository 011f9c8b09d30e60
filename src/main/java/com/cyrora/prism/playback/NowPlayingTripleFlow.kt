/*
 * Maps each upstream now-playing value to a triple of episode id, show source preference and video
 * id.
 */
package com.cyrora.prism.playback

import kotlin.Triple
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NowPlayingTripleFlow(private val upstream: Flow<NowPlaying?>) : Flow<Triple<String, String, String?>?> {
    override suspend fun collect(collector: FlowCollector<Triple<String, String, String?>?>) {
        // A null upstream value is passed on as null.
        upstream.collect { np ->
            collector.emit(np?.let { Triple(it.episode.id, it.show.sourcePref, it.episode.youtubeVideoId) })
        }
    }
}
