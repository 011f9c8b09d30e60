package com.cyrora.prism.ui.episode

import com.cyrora.prism.data.settings.Settings

import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the settings to their default playback speed
 * */
class SpecialSpeedCollector(
    private val downstream: FlowCollector<Float>,
) : FlowCollector<Settings> {
    override suspend fun emit(settings: Settings) {
        // Every settings emission forwards the speed, even when it has not changed.
        downstream.emit(settings.defaultSpeed)
    }
}
