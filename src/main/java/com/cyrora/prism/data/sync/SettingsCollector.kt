/*
 * Each collected Settings value triggers a sync request with a 5_000 delay argument.
 */
package com.cyrora.prism.data.sync

import com.cyrora.prism.data.settings.Settings

import kotlinx.coroutines.flow.FlowCollector

class SettingsCollector(private val engine: SyncEngine) : FlowCollector<Settings> {
    override suspend fun emit(value: Settings) {
        engine.requestSync(5_000)
    }
}
