/*
 * Reduces each emitted list of YouTube wait entries to the first whose episodeId equals the view
 * model's id, emitting null when none matches or the list is empty.
 */
package com.cyrora.prism.ui.episode

import com.cyrora.prism.data.db.YouTubeWaitEntity
import kotlinx.coroutines.flow.FlowCollector

class WaitEntityCollector(
    private val collector: FlowCollector<YouTubeWaitEntity?>,
    private val viewModel: EpisodeViewModel,
) : FlowCollector<List<YouTubeWaitEntity>> {
    override suspend fun emit(value: List<YouTubeWaitEntity>) {
        collector.emit(value.firstOrNull { it.episodeId == viewModel.id })
    }
}
