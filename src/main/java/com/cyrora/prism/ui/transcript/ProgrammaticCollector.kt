/*
 * Collects a stream of boolean flags and clears follow mode when a true arrives while the
 * programmatic flag is off. False values change nothing, so this collector never turns follow back
 * on.
 */
package com.cyrora.prism.ui.transcript

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class ProgrammaticCollector(
    private val programmatic: MutableState<Boolean>,
    private val follow: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Unless the change was triggered programmatically, stop following.
        if (value && !programmatic.value) follow.value = false
    }
}
