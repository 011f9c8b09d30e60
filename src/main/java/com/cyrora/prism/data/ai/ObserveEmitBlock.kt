/*
 * When invoked, emits one Unit signal into the given collector.
 */
package com.cyrora.prism.data.ai

import kotlinx.coroutines.flow.FlowCollector

internal class ObserveEmitBlock {
    suspend operator fun invoke(it: FlowCollector<Unit>) {
        it.emit(Unit)
    }
}
