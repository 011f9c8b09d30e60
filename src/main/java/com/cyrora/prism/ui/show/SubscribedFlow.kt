/*
 * For each upstream set, emits whether it contains the view model's id.
 */
package com.cyrora.prism.ui.show

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class SubscribedFlow(
    private val upstream: Flow<Set<String>>,
    private val model: ShowViewModel,
) : Flow<Boolean> by flow({
    /**
     * model.id is read again for each set, not once when collection starts.
     */
    upstream.collect { emit(it.contains(model.id)) }
})
