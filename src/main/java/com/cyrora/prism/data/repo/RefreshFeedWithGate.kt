/*
 * Refreshes one show's feed while holding a permit from a shared semaphore, which caps how many
 * refreshes run at once.
 */
package com.cyrora.prism.data.repo

import com.cyrora.prism.data.db.ShowEntity
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.sync.Semaphore

class RefreshFeedWithGate(
	private val gate: Semaphore,
	private val repository: PodcastRepository,
	private val show: ShowEntity,
	private val toMatch: ConcurrentLinkedQueue<String>
) {
	public suspend operator fun invoke(): Result<Unit> {
		gate.acquire()
		val result : Result<Unit> = runCatching {
			repository.refreshFeed(show.id, null, null, toMatch)
		}
		// Reached even when the refresh throws, because runCatching has already captured the
		// failure.
		gate.release()
		return result
	}
}
