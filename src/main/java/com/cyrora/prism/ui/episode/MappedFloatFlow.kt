package com.cyrora.prism.ui.episode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Cold: every collect starts a new upstream collection through a fresh MappedFloatCollector.
 */
class MappedFloatFlow(private val upstream: Flow<*>) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        upstream.collect(MappedFloatCollector(collector))
    }
}
