/*
 * Captures name and id into a no-argument callback that calls browse.
 */
package com.cyrora.prism.ui.discover

internal fun browseAction(vm: DiscoverViewModel, name: String, id: Int): () -> Unit = {
    vm.browse(name, id)
}
