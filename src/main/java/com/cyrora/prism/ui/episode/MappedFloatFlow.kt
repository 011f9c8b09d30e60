package com.cyrora.prism.ui.episode

import com.cyrora.prism.data.settings.Settings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Cold: every collect starts a new upstream collection through a fresh SpecialSpeedCollector.
 */
class MappedFloatFlow(private val upstream: Flow<Settings>) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        upstream.collect(SpecialSpeedCollector(collector))
    }
}
