package com.cyrora.prism.ui.discover

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import com.cyrora.prism.navigation.PrismNav

// Reset to the empty state whenever re-entered, but only when a new visit
// bumped `discoverResets`.
@Composable
internal fun ResetScrollEffect(
    nav: PrismNav,
    vm: DiscoverViewModel,
    listState: LazyListState,
    addingUrl: MutableState<Boolean>,
) {
    // Last counter value acted on, kept across leaving and re-entering the screen.
    val handledResets = rememberSaveable { mutableStateOf(0) }
    // Keyed on the counter, so each bump cancels any running pass and starts again.
    LaunchedEffect(nav.discoverResets) {
        // The effect also runs on first composition and on re-entry; a zero or already
        // handled count leaves existing results untouched.
        if (nav.discoverResets > 0 && nav.discoverResets != handledResets.value) {
            handledResets.value = nav.discoverResets
            vm.clear()
            addingUrl.value = false
            listState.animateScrollToItem(0)
        }
    }
}
