/*
 * Collector that turns each emitted episode list into one Boolean telling whether the view model's
 * episode is in it.
 */
package com.cyrora.prism.ui.episode

import com.cyrora.prism.data.db.EpisodeWithShow

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits whether the list contains the view model's episode
 * */
class SpecialMatchCollector(
    private val downstream: FlowCollector<Boolean>,
    private val viewModel: EpisodeViewModel,
) : FlowCollector<List<EpisodeWithShow>> {
    override suspend fun emit(list: List<EpisodeWithShow>) {
        // An empty list gives false, and the check stops at the first matching id.
        val isMine = list.any { it.episode.id == viewModel.id }
        downstream.emit(isMine)
    }
}
