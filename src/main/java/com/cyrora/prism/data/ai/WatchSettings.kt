package com.cyrora.prism.data.ai

// Reset the visited set and wake on every settings emission.
internal suspend fun watchSettings(ai: AiInsights) {
    // Collection suspends the caller until the settings flow completes.
    ai.settings.settings.collect(SettingsChangeCollector(ai))
}
