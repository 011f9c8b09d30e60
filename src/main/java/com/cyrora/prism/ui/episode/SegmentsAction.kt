/*
 * Suspending action that calls the view model's segment repository with one fixed id and discards
 * whatever it returns.
 */
package com.cyrora.prism.ui.episode

import kotlinx.coroutines.CoroutineScope

class SegmentsAction(
    private val viewModel: EpisodeViewModel,
    private val id: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.segmentRepo.segments(id)
    }
}
