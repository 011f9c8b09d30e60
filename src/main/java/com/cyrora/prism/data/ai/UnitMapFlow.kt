/*
 * Turns each upstream episode id into a bare Unit signal, through a new mapping collector per
 * collection.
 */
package com.cyrora.prism.data.ai

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UnitMapFlow(
    private val upstream: Flow<String>,
) : Flow<Unit> {
    suspend override fun collect(collector: FlowCollector<Unit>) {
        this.upstream.collect(UnitMapCollector(collector))
    }
}
