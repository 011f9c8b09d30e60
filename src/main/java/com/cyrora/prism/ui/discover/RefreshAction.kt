/*
 * Hands out the view model's refresh as a no-argument callback.
 */
package com.cyrora.prism.ui.discover

internal fun refreshAction(vm: DiscoverViewModel): () -> Unit = vm::refresh
