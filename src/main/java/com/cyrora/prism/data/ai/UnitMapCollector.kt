package com.cyrora.prism.data.ai

import kotlinx.coroutines.flow.FlowCollector

// Turns each episode id into a bare change signal.
internal class UnitMapCollector(
    private val downstream: FlowCollector<Unit>,
) : FlowCollector<String> {
    suspend override fun emit(value: String) {
        // Repeated ids still produce a signal each time, since nothing is deduplicated.
        return this.downstream.emit(Unit)
    }
}
