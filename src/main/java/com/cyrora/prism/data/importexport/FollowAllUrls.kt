/*
 * Subscribes to each imported feed URL in parallel, with at most four subscriptions running at
 * once, and skips URLs already in the `already` set. Every URL advances the shared `done` counter
 * and publishes Running progress, whether it was subscribed, skipped or failed. A failed
 * subscription adds a readable show name to `failed`.
 */
package com.cyrora.prism.data.importexport

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/** Bounded-parallel subscribe (4 in flight); failures are recorded as missing titles with the feed URL as fallback. */
internal suspend fun CoroutineScope.followAllUrls(
    urls: List<String>,
    already: HashSet<String>,
    repository: ImportRepository,
    done: AtomicInteger,
    failed: MutableList<String>,
    opml: List<OpmlFeed>,
    pcPodcasts: List<PocketCastsBackup.Podcast>,
    feedFor: Map<String, String>,
) {
    // The four permits cap how many subscribeByUrl calls run at the same time, while a coroutine
    // is still launched for every URL.
    val sem = Semaphore(4)
    urls.map { url ->
        async {
            sem.withPermit {
                if (url !in already) {
                    runCatching { repository.podcasts.subscribeByUrl(url) }.onFailure {
                        // The failure name comes from the OPML title first, then from a Pocket
                        // Casts podcast whose uuid maps to this URL in feedFor, and otherwise from
                        // the URL itself.
                        val title = opml.firstOrNull { o -> o.url == url }?.title
                            ?: pcPodcasts.firstOrNull { p -> feedFor[p.uuid] == url }?.title
                            ?: url
                        failed += title
                    }
                }
                // The counter also increments for skipped URLs, so with 10 URLs progress ends at
                // 10/10.
                repository._state.value = ImportState.Running("Following shows", done.incrementAndGet(), urls.size)
            }
        }
    }.awaitAll()
}
