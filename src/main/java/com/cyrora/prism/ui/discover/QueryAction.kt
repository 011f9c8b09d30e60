/*
 * Hands out the view model's query as a one-string callback.
 */
package com.cyrora.prism.ui.discover

internal fun queryAction(vm: DiscoverViewModel): (String) -> Unit = vm::query
