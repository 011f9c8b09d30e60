/*
 * Waits the given delay, then runs one sync, discarding any failure.
 */
package com.cyrora.prism.data.sync

import kotlinx.coroutines.delay

internal suspend fun requestSyncDelay(delayMs: Long, engine: SyncEngine) {
        delay(delayMs)
        runCatching { engine.syncNow() }
    }
