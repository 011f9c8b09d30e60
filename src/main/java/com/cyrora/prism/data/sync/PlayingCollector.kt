package com.cyrora.prism.data.sync

import kotlinx.coroutines.flow.FlowCollector

class PlayingCollector(private val engine: SyncEngine) : FlowCollector<Set<String>> {
    override suspend fun emit(value: Set<String>) {
        // Any emitted set counts as a change; its contents are never read.
        if (!engine.playing) engine.requestSync(15_000) // only sync while nothing is playing
    }
}
