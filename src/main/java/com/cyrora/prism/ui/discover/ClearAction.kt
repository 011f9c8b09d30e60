/*
 * Returns the view model's clear as a bound no-argument callback.
 */
package com.cyrora.prism.ui.discover

internal fun clearAction(vm: DiscoverViewModel): () -> Unit = vm::clear
