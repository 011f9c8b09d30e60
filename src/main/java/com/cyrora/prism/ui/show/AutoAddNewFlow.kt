/*
 * Emits each Settings value's autoAddNew flag, repeats included, whenever the flow is collected.
 */
package com.cyrora.prism.ui.show

import com.cyrora.prism.data.settings.Settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class AutoAddNewFlow(
    private val upstream: Flow<Settings>,
) : Flow<Boolean> by flow({
    upstream.collect { emit(it.autoAddNew) }
})
