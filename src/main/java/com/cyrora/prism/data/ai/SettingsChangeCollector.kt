package com.cyrora.prism.data.ai

import com.cyrora.prism.data.settings.Settings

import kotlinx.coroutines.flow.FlowCollector

internal class SettingsChangeCollector(private val ai: AiInsights) : FlowCollector<Settings> {
    override suspend fun emit(value: Settings) {
        // Settings changed: candidates change meaning, so reset and wake.
        ai.visited.clear()
        // Clear first so the woken side sees the already reset set.
        ai.wake.trySend(Unit)
    }
}
