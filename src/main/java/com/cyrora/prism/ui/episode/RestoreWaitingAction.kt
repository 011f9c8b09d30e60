package com.cyrora.prism.ui.episode

import com.cyrora.prism.data.db.YouTubeWaitEntity

import kotlinx.coroutines.CoroutineScope

/**
 * Puts the given waiting row back into the queue
 * */
class RestoreWaitingAction(
    private val viewModel: EpisodeViewModel,
    private val row: YouTubeWaitEntity,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is not used; the queue performs the restore itself.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.queue.restoreWaiting(row)
    }
}
