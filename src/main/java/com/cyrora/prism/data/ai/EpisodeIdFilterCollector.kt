/*
 * Passes on to the downstream collector only values equal to the stored episode id, dropping every
 * other id.
 */
package com.cyrora.prism.data.ai

import kotlinx.coroutines.flow.FlowCollector

internal class EpisodeIdFilterCollector(
    private val downstream: FlowCollector<String>,
    private val episodeId: String,
) : FlowCollector<String> {
    suspend override fun emit(value: String) {
        if (value == episodeId) downstream.emit(value)
    }
}
