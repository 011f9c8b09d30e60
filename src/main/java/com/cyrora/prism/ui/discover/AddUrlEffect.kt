package com.cyrora.prism.ui.discover

import androidx.compose.runtime.MutableState
import com.cyrora.prism.navigation.PrismNav
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Adds a feed by URL; on success closes the URL input and shows what was added,
// on failure the input stays open.
internal fun CoroutineScope.launchAddUrl(
    vm: DiscoverViewModel,
    url: String,
    nav: PrismNav,
    addingUrl: MutableState<Boolean>,
) {
    // Runs in the caller's scope, so cancelling that scope stops the add before the input closes.
    launch {
        vm.addByUrl(url).onSuccess { added ->
            addingUrl.value = false
            nav.show(added)
        }
    }
}
